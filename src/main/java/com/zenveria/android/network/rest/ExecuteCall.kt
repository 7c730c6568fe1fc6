/*
 * Wraps a Retrofit call as a function whose invocation runs the request synchronously on the
 * caller's thread; a Call may be executed only once.
 */
package com.zenveria.android.network.rest

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

internal class ExecuteCall :
  Function0<Response<ResponseBody>> {
  private val call: Call<ResponseBody>

  constructor(call: Call<ResponseBody>) : super() {
    this.call = call
  }

  override fun invoke(): Response<ResponseBody> {
    return call.execute()
  }
}
