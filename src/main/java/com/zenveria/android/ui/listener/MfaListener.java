/*
 * Callbacks for two steps: SMS verification set up for a phone, and SMS code verified.
 */
package com.zenveria.android.ui.listener;

public interface MfaListener {
    void onSmsVerificationSetUp(String phone);
    void onSmsCodeVerified();
}
