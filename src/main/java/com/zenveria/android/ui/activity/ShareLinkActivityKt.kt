/*
 * Extension properties that report whether a ZenveriaErrorResponse carries one of two fixed string
 * error codes.
 */
@file:JvmName("ShareLinkActivityKt")

package com.zenveria.android.ui.activity

import com.zenveria.android.network.rest.ZenveriaErrorResponse

@Suppress("UNUSED")
internal val ZenveriaErrorResponse.isShareNotValid get() = code == "1600"

@Suppress("UNUSED")
internal val ZenveriaErrorResponse.isPasswordIncorrect get() = code == "1601"
