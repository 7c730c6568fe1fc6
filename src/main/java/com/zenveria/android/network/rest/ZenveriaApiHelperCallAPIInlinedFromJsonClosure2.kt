/*
 * Gson TypeToken whose captured type is this class's own type parameter T.
 */
package com.zenveria.android.network.rest

import com.google.gson.reflect.TypeToken

class ZenveriaApiHelperCallAPIInlinedFromJsonClosure2<T> : TypeToken<T>()
