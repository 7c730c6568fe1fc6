/*
 * Gson TypeToken capturing ZenveriaResponse<GetCollectionResponse>, keeping the collection payload
 * type through generic erasure.
 */
package com.zenveria.android.network.rest

import com.google.gson.reflect.TypeToken

class ZenveriaApiHelperGetCollectionInlinedCallAPIClosure :
  TypeToken<ZenveriaResponse<GetCollectionResponse>>()
