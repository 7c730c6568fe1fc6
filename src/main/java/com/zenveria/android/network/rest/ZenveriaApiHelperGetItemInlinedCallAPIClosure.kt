/*
 * Gson TypeToken capturing ZenveriaResponse<GetItemsResponse>, keeping the items payload type
 * through generic erasure.
 */
package com.zenveria.android.network.rest

import com.google.gson.reflect.TypeToken

class ZenveriaApiHelperGetItemInlinedCallAPIClosure :
  TypeToken<ZenveriaResponse<GetItemsResponse>>()
