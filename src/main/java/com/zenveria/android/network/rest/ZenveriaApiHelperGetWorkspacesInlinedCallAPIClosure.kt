/*
 * Gson TypeToken capturing ZenveriaResponse<GetWorkspacesResponse>, so the workspace list parses
 * with its generic envelope intact.
 */
package com.zenveria.android.network.rest

import com.google.gson.reflect.TypeToken
import com.zenveria.android.network.rest.workspaces.GetWorkspacesResponse

class ZenveriaApiHelperGetWorkspacesInlinedCallAPIClosure :
  TypeToken<ZenveriaResponse<GetWorkspacesResponse>>()
