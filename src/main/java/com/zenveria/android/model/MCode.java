/*
 * Holds a code with default and customization variants plus a flag for customizing on start.
 * getEffectiveMCode picks the customization code when it is non-empty and otherwise the base code.
 * The default code is stored but never consulted here, and a fixed sentinel customization value
 * marks the instance as fake.
 */
package com.zenveria.android.model;

public class MCode {

    private static final String FAKE_MCODE = "~~&&~~FAKE~~&&~~MCODE~~&&~~";

    String mCode;
    String defaultMCode;
    String customizationMCode;
    boolean customizeMCodeOnStart;

    public MCode() {
    }

    public MCode(MCode mcode){
        this.mCode = mcode.mCode;
        this.defaultMCode = mcode.defaultMCode;
        this.customizationMCode = mcode.customizationMCode;
        this.customizeMCodeOnStart = mcode.customizeMCodeOnStart;
    }

    public boolean isFake() {
        return FAKE_MCODE.equals(customizationMCode);
    }

    public void setMCode(String mCode) {
        this.mCode = mCode;
    }

    public String getMCode() {
        return this.mCode;
    }

    /**
     * For example, a customization that is null or "" returns mCode, while a customization of "X"
     * returns "X". The fake sentinel is also returned, since it is non-empty.
     */
    public String getEffectiveMCode() {
        if (customizationMCode != null && !customizationMCode.isEmpty()) {
            return customizationMCode;
        } else {
            return mCode;
        }
    }

    public void setDefaultMCode(String defaultMCode) {
        this.defaultMCode = defaultMCode;
    }

    public String getDefaultMCode() {
        return this.defaultMCode;
    }

    public void setCustomizationMCode(String customizationMCode) {
        this.customizationMCode = customizationMCode;
    }

    public String getCustomizationMCode() {
        return customizationMCode;
    }

    public void setCustomizeMCodeOnStart(boolean customizeMCodeOnStart){
        this.customizeMCodeOnStart = customizeMCodeOnStart;
    }

    public boolean shouldCustomizeMCodeOnStart() {
        return customizeMCodeOnStart;
    }

}
