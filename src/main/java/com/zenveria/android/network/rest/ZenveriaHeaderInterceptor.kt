/*
 * OkHttp interceptor that stamps each outgoing request with the current time. It also adds the
 * token in a header whenever the supplied provider returns one.
 */
package com.zenveria.android.network.rest

import okhttp3.Interceptor
import okhttp3.Response
import org.threeten.bp.OffsetDateTime

class ZenveriaHeaderInterceptor(
  private val getAuthToken: () -> ZenveriaAPIToken?,
) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val now = OffsetDateTime.now()
    // The timestamp is formatted with the same DateFormat the date deserializer uses, so sent and
    // parsed dates share one format.
    val nowString = SimpleISO8601DateDeserializer.DateFormat.format(now)

    val builder = request.newBuilder()
    // addHeader returns the same builder, so builderTimeStamp and builder are one object and the
    // token header lands in the request built below.
    val builderTimeStamp = builder.addHeader("Zenveria-Timestamp", nowString)

    // The token header is only added when a valid token is available.
    val authToken = getAuthToken.invoke()
    if (authToken != null) {
      builderTimeStamp.addHeader("Zenveria-Token", authToken.token)
    }

    val newRequest = builder.build()
    return chain.proceed(newRequest)
  }
}
