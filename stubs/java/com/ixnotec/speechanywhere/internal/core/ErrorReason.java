// Stand-in for the speech SDK core's ErrorReason: why the core reports an error. The core sends none here (it does no
// recognition), so no reason is named.
package com.ixnotec.speechanywhere.internal.core;

public enum ErrorReason {
    ;

    /** The number the core's error message table knows the reason by. */
    public static int getMappedValueForClientCoreError(ErrorReason reason) {
        return reason.ordinal();
    }
}
