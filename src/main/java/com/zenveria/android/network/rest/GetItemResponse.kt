/*
 * Shared shape of item responses; the content list is nullable.
 */
package com.zenveria.android.network.rest

interface GetItemResponse {
    val content: List<GetItemContent>?
}
