// Stand-in for the Seuic scanner SDK (not served): this phone has no built-in scan head.
package com.seuic.scanner;

import android.content.Context;

public class ScannerFactory {

    private ScannerFactory() {
    }

    /** null: there is no scan head, so callers fall back to the camera and typed input. */
    public static Scanner getScanner(Context context) {
        return null;
    }
}
