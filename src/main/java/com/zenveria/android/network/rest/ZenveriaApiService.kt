/*
 * Declares the remote API's Retrofit endpoints, all as POST calls that return raw response bodies,
 * so JSON parsing is left to callers. It also offers helpers that build and read authorization
 * header values. The token and share-link endpoints send no per-call headers. Item, workspace,
 * collection, file and search calls each take an Authorization value and a device id header, and
 * the caller must supply both on every call.
 */
package com.zenveria.android.network.rest

import com.zenveria.android.model.ItemId
import com.zenveria.android.network.rest.shares.ShareLinkAccessRequest
import com.zenveria.android.network.rest.shares.ShareLinkMetadataRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface ZenveriaApiService {
  // Authorization
  @POST("Zenveria.Authentication.GetToken")
  @Headers("Accept: application/json")
  fun getToken(@Body user: GetToken): Call<ResponseBody>

  // Content Shares
  @POST("Zenveria.Shares.GetShare")
  @Headers("Accept: application/json")
  fun getShareLinkMetadata(@Body user: ShareLinkMetadataRequest): Call<ResponseBody>

  @POST("Zenveria.Shares.AccessToken")
  @Headers("Accept: application/json")
  fun getShareLinkAccess(@Body user: ShareLinkAccessRequest): Call<ResponseBody>

  // Content Items
  @POST("Zenveria.Content.GetItems")
  @Headers("Accept: application/json")
  fun getItems(
    @Header("Authorization") authToken: String,
    @Header("Zenveria-Source") deviceId: String,
    @Body user: GetItemsRequest,
  ): Call<ResponseBody>

  // Workspaces
  @POST("Zenveria.Workspaces.GetWorkspaces")
  @Headers("Accept: application/json")
  fun getWorkspaces(
    @Header("Authorization") authToken: String,
    @Header("Zenveria-Source") deviceId: String,
  ): Call<ResponseBody>

  // Collections
  @POST("Zenveria.Collections.GetCollection")
  @Headers("Accept: application/json")
  fun getCollection(
    @Header("Authorization") authToken: String,
    @Header("Zenveria-Source") deviceId: String,
    @Body user: GetCollectionRequest,
  ): Call<ResponseBody>

  // Files
  @POST("Zenveria.Files.Get")
  @Headers("Accept: application/json")
  fun getFile(
    @Header("Authorization") authToken: String,
    @Header("Zenveria-Source") deviceId: String,
    @Body user: GetFileRequest,
  ): Call<ResponseBody>

  @POST("Zenveria.Search.Query")
  @Headers("Accept: application/json")
  fun search(
    @Header("Authorization") authToken: String,
    @Header("Zenveria-Source") deviceId: String,
    @Body user: SearchRequest,
  ): Call<ResponseBody>

  companion object {
    const val APIVersion = "3.7"
    // Private, so callers build bearer values only through getBearerAuthHeader and strip them only
    // through removeBearerFromUser.
    private const val BearerPrefix = "Bearer Device:"
    const val ShareLinkUserPrefix = "SSI:"

    // Example: access token "abc" yields "SSI:abc", which isShareLinkUser then recognises by its
    // prefix.
    fun getShareLinkAuthHeader(accessToken: String): String {
      return "$ShareLinkUserPrefix$accessToken"
    }

    // Example: user "dev42" becomes "Bearer Device:dev42", and removeBearerFromUser turns that
    // back into "dev42".
    fun getBearerAuthHeader(user: String): String {
      return "$BearerPrefix$user"
    }

    // The prefix match is exact and case-sensitive; a value without it, such as "dev42", is
    // returned unchanged.
    fun removeBearerFromUser(user: String): String {
      return if (user.startsWith(BearerPrefix)) {
        user.substring(BearerPrefix.length)
      } else {
        user
      }
    }

    // Delegates to the String overload using the item's userId.
    fun isShareLinkUser(itemId: ItemId): Boolean {
      return isShareLinkUser(itemId.userId)
    }

    // A plain, case-sensitive prefix test; an empty userId returns false.
    fun isShareLinkUser(userId: String): Boolean {
      return userId.startsWith(ShareLinkUserPrefix)
    }
  }
}
