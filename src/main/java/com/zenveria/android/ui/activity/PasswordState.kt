/*
 * Names the three password states: not required, required, or incorrect.
 */
package com.zenveria.android.ui.activity

enum class PasswordState {
    NotRequired,
    Required,
    Incorrect
}
