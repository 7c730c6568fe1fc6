/*
 * Common supertype that lets WorkspacePageSectionResponse hold any section metadata variant.
 */
package com.zenveria.android.network.rest.workspaces

abstract class WorkspacePageSectionMetadataResponse
