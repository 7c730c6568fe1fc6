/*
 * Operators allowed between terms; in Parser AND binds tighter than OR.
 */
package com.zenveria.android.model.smart;

public enum OperationType
{
    AND, OR
}
