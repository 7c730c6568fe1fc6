/*
 * Gson TypeToken capturing ZenveriaResponse<ShareLinkAccessResponse>, so the share-link access
 * reply parses with its generic envelope intact.
 */
package com.zenveria.android.network.rest

import com.google.gson.reflect.TypeToken
import com.zenveria.android.network.rest.shares.ShareLinkAccessResponse

class ZenveriaApiHelperGetShareLinkAccessInlinedCallAPIClosure :
  TypeToken<ZenveriaResponse<ShareLinkAccessResponse>>()
