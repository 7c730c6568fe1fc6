/*
 * Captures the generic type List of WorkspacePageSectionResponse so Gson can parse such lists with
 * their element type kept.
 */
package com.zenveria.android.features.workspace

import com.google.gson.reflect.TypeToken
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponse

class WorkspacePageSectionListType internal constructor() :
    TypeToken<List<WorkspacePageSectionResponse>>()
