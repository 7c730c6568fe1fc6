/*
 * Wraps a Retrofit service for the content REST API in suspend methods that return parsed
 * payloads. Each public method builds a call and passes it to callAPI. callAPI runs the call
 * through makeCallWithRetries and withRetries, then checks the status of the response envelope. On
 * error code "20" it refreshes the token through refreshToken and replays a clone of the call
 * once. New token values are written to NetworkManager's shared fields, and the refresh time to
 * Zenveria.
 */
package com.zenveria.android.network.rest

import com.google.gson.Gson
import com.zenveria.android.IZenveria
import com.zenveria.android.Zenveria
import com.zenveria.android.network.INetworkManager
import com.zenveria.android.network.NetworkManager
import com.zenveria.android.network.rest.shares.ShareLinkAccessRequest
import com.zenveria.android.network.rest.shares.ShareLinkAccessResponse
import com.zenveria.android.network.rest.shares.ShareLinkMetadataRequest
import com.zenveria.android.network.rest.shares.ShareLinkMetadataResponse
import com.zenveria.android.network.rest.workspaces.GetWorkspacesResponse
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ZenveriaApiHelper(private val zenveria: IZenveria, networkManager: INetworkManager) {

    /**
     * This is lazy because createRetrofit reads it while api is being initialized. The same
     * instance also parses every response envelope.
     */
    val gson: Gson by lazy(ApiGsonFactory)

    private val api: ZenveriaApiService =
        createRetrofit(createOkHttpClient(networkManager))
            .create(ZenveriaApiService::class.java)

    /**
     * Fetches a new token and stores its id, value and refresh time. A non-OK status throws an
     * access-denied exception, and an unparseable body throws ZenveriaAPIException. Otherwise it
     * re-executes the original request and returns its raw body.
     */
    private suspend fun refreshToken(originalCall: Call<ResponseBody>): String {
        val response =
            makeCallWithRetries(api.getToken(GetToken.fromCurrentState(zenveria.context)))
        gson.fromJson<ZenveriaResponse<ZenveriaTokenResponse>>(response)?.let {
            if (it.isStatusOK) {
                NetworkManager.tokenID = it.response.id
                NetworkManager.token = it.response.value
                Zenveria.lastTokenRefreshTime = System.currentTimeMillis()
            } else {
                throw ZenveriaAPIAccessDeniedException()
            }
        } ?: run {
            throw ZenveriaAPIException("error parsing response body")
        }
        // The clone is required because a Retrofit Call can execute only once, and originalCall
        // has already run.
        return makeCallWithRetries(originalCall.clone())
    }

    /**
     * M is reified so the fromJson calls receive a concrete envelope type. The body is parsed
     * twice: first as ZenveriaResponse<Any> only to read the status, then as M to extract the
     * typed response.
     */
    private suspend inline fun <reified M : ZenveriaResponse<R>, R> callAPI(call: Call<ResponseBody>): R {
        makeCallWithRetries(call).let { body ->
            gson.fromJson<ZenveriaResponse<Any>>(body)?.let {
                if (it.isStatusOK) {
                    return gson.fromJson<M>(body)?.response
                        ?: throw ZenveriaAPIException("error parsing response body")
                } else {
                    val errorResponse = gson.fromJson<ZenveriaResponse<ZenveriaErrorResponse>>(body)!!.response
                    val error = errorResponse.code
                    // error code "20" means the token has to be refreshed before retrying
                    if (error != "20") {
                        throw ZenveriaAPIError(errorResponse)
                    } else {
                        // Only one refresh-and-replay happens. If the replayed body is still not
                        // OK, the code throws with that body's error payload, even when its code
                        // is "20" again.
                        val retried = refreshToken(call)
                        if (gson.fromJson<ZenveriaResponse<Any>>(retried)?.isStatusOK != true) {
                            throw ZenveriaAPIError(gson.fromJson<ZenveriaResponse<ZenveriaErrorResponse>>(retried)?.response)
                        }
                        return gson.fromJson<M>(retried)?.response
                            ?: throw ZenveriaAPIException("error parsing response body")
                    }
                }
            } ?: run {
                throw ZenveriaAPIException("error pre-parsing response body")
            }
        }
    }

    suspend fun getShareLinkMetadata(request: ShareLinkMetadataRequest): ShareLinkMetadataResponse {
        return callAPI<ZenveriaResponse<ShareLinkMetadataResponse>, ShareLinkMetadataResponse>(
            api.getShareLinkMetadata(request)
        )
    }

    suspend fun getShareLinkAccess(request: ShareLinkAccessRequest): ShareLinkAccessResponse {
        return callAPI<ZenveriaResponse<ShareLinkAccessResponse>, ShareLinkAccessResponse>(
            api.getShareLinkAccess(request)
        )
    }

    suspend fun getItem(authorization: String, source: String, slug: String): GetItemsResponse {
        return callAPI<ZenveriaResponse<GetItemsResponse>, GetItemsResponse>(
            api.getItems(
                authToken = authorization,
                deviceId = source,
                user = GetItemsRequest(slug)
            )
        )
    }

    suspend fun getCollection(
        authorization: String,
        source: String,
        slug: String
    ): GetCollectionResponse {
        return callAPI<ZenveriaResponse<GetCollectionResponse>, GetCollectionResponse>(
            api.getCollection(
                authToken = authorization,
                deviceId = source,
                user = GetCollectionRequest(slug)
            )
        )
    }

    /**
     * Unlike the other methods, this one adds a prefix to the token. For example, "abc" is sent as
     * "Bearer Device:abc".
     */
    suspend fun getWorkspaces(authorization: String, source: String): GetWorkspacesResponse {
        return callAPI<ZenveriaResponse<GetWorkspacesResponse>, GetWorkspacesResponse>(
            api.getWorkspaces(
                authToken = "Bearer Device:${authorization}",
                deviceId = source
            )
        )
    }

    suspend fun getFile(authorization: String, source: String, slug: String): GetFileResponse {
        return callAPI<ZenveriaResponse<GetFileResponse>, GetFileResponse>(
            api.getFile(
                authToken = authorization,
                deviceId = source,
                user = GetFileRequest(slug)
            )
        )
    }

    suspend fun searchFormWorkspace(
        authorization: String,
        source: String,
        query: String,
        limit: Int?
    ): SearchResponse {
        // Collections and workspaces are always excluded and the offset is always 0. A null limit
        // becomes 1000.
        return callAPI<ZenveriaResponse<SearchResponse>, SearchResponse>(
            api.search(
                authToken = authorization,
                deviceId = source,
                user = SearchRequest(
                    includeCollections = false,
                    includeWorkspaces = false,
                    offset = 0,
                    limit = limit ?: 1_000,

                    term = query
                )
            )
        )
    }

    /**
     * Falls back to the error body, so non-2xx responses still reach the envelope parsing in
     * callAPI instead of failing here. It throws only when both bodies are null.
     */
    private suspend fun makeCallWithRetries(call: Call<ResponseBody>): String {
        // The call is wrapped as a function so that each retry attempt invokes it again.
        val result = withRetries(call = ExecuteCall(call))
        return result.body()?.string()
            ?: result.errorBody()?.string()
            ?: throw ZenveriaAPIException("null response body")
    }

    /**
     * Runs call up to retries times. After failed attempt index it waits (index + 1) * 100 ms.
     * With the default of 3, it waits 200 ms after the first failure and 300 ms after the second,
     * then rethrows the third failure.
     */
    private suspend fun <R> withRetries(
        retries: Int = 3,
        call: () -> R
    ): R {
        for (index in 1..retries) {
            try {
                return call()
            } catch (t: Throwable) {
                if (index + 1 > retries) throw t
                delay((index + 1) * 100L)
            }
        }
        // reached only when retries is less than 1
        throw ZenveriaAPIError(null)
    }

    /**
     * Both connect and read timeouts are 60 seconds, and every request passes through
     * ZenveriaHeaderInterceptor.
     */
    private fun createOkHttpClient(networkManager: INetworkManager) =
        OkHttpClient.Builder()
            .connectTimeout(timeoutConnectSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutReadSeconds.toLong(), TimeUnit.SECONDS)
            .addInterceptor(ZenveriaHeaderInterceptor(CurrentApiTokenProvider(networkManager))).build()

    private fun createRetrofit(client: OkHttpClient): Retrofit {
        val builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
        builder.client(client)
        // The system property "zenveria.rest.url" overrides the default base URL. Retrofit
        // requires the base URL to end with "/".
        builder.baseUrl(System.getProperty("zenveria.rest.url", baseAPIUrl))
        return builder.build()
    }

    companion object {
        private const val timeoutConnectSeconds = 60
        private const val timeoutReadSeconds = 60
        /**
         * This default is used only when the system property is not set.
         */
        private val baseAPIUrl = "https://api.content-service.example/api/rest/3.7/"
    }
}
