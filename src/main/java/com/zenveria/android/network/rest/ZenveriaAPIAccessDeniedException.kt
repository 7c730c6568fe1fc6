/*
 * Has no message or cause; callers distinguish it only by type.
 */
package com.zenveria.android.network.rest

class ZenveriaAPIAccessDeniedException : Exception() {}
