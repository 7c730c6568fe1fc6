/*
 * Gson TypeToken capturing ZenveriaResponse<ZenveriaErrorResponse> so the generic error envelope
 * deserializes intact.
 */
package com.zenveria.android.network.rest

import com.google.gson.reflect.TypeToken

class ZenveriaApiHelperCallAPIInlinedFromJsonClosure11 :
  TypeToken<ZenveriaResponse<ZenveriaErrorResponse>>()
