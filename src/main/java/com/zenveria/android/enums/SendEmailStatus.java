/*
 * Three outcomes for sending an email, with no attached codes.
 */
package com.zenveria.android.enums;

public enum SendEmailStatus {
    SENT, QUEUED, FAILED
}
