/*
 * Exception that carries a nullable ZenveriaErrorResponse and no message text.
 */
package com.zenveria.android.network.rest

class ZenveriaAPIError(val response: ZenveriaErrorResponse?) : Exception() {}
