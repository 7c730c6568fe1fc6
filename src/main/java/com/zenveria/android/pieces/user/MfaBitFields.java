/*
 * Packs a set of multi-factor types into one long, one bit per enum constant, so the set can be
 * stored as a single number and queried later.
 */
package com.zenveria.android.pieces.user;

import java.util.List;

public class MfaBitFields {
    private long mfaBits;

    public void putMfaTypes(List<MfaType> mfaTypes) {
        for(MfaType mfaType: mfaTypes) {
            mfaBits |= mfaType.getStatusBitValue();
        }
    }

    public boolean supportsMfaType(MfaType mfaType) {
        return( mfaBits & mfaType.getStatusBitValue()) != 0;
    }

    public void setMfaBits(long mfaBits) {
        this.mfaBits =  mfaBits;
    }

    public long getMfaBits() {
        return mfaBits;
    }

    public enum MfaType {
        SMS;

        private long getStatusBitValue() {
            // Bit is 1 shifted by the ordinal, so SMS, ordinal 0, maps to the value 1.
            return 1 << ordinal();
        }

    }
}
