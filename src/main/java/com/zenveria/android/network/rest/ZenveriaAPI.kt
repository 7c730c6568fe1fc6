package com.zenveria.android.network.rest

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * GSON has to work extremely hard to infer the Type and because of type
 * erasure, we are not normally able to do this easily. However, inline functions
 * are exempt from erasure and this allows the inline fun (and call to GSON) to
 * know what the type will be at compile time, so runtime erasure (by JVM)
 * will not occur.
 */

inline fun <reified T> Gson.fromJson(json: String): T =
    this.fromJson<T>(
        json,
        object : TypeToken<T>() {}.type
    )
