/*
 * Gson TypeToken capturing ZenveriaResponse<SearchResponse>, keeping the search payload type
 * through generic erasure.
 */
package com.zenveria.android.network.rest

import com.google.gson.reflect.TypeToken

class ZenveriaApiHelperSearchFormWorkspaceInlinedCallAPIClosure :
  TypeToken<ZenveriaResponse<SearchResponse>>()
