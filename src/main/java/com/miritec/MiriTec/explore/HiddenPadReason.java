/*
 * Four constants, each mapped to a fixed integer index that does not follow declaration order;
 * RENTED, for example, is 1.
 */
package com.miritec.MiriTec.explore;

public enum HiddenPadReason {
    DONT_LIKE(0),
    DUPLICATE(2),
    INACCURATE(3),
    RENTED(1);
    private final int mReasonIndex;
    private HiddenPadReason(int reasonIndex) {
        mReasonIndex = reasonIndex;
    }

    public int getReasonIndex() {
        return mReasonIndex;
    }
}
