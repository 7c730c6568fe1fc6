/*
 * Exception carrying only a caller-supplied message, passed straight to Exception.
 */
package com.zenveria.android.network.rest

class ZenveriaAPIException(msg: String) : Exception(msg) {}
