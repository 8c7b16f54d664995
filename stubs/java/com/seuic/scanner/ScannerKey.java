// Stand-in for the Seuic scanner SDK (not served): the scan trigger key, which this phone does not have.
package com.seuic.scanner;

public class ScannerKey {

    private ScannerKey() {
    }

    /** -1: there is no scan key to open. */
    public static int open() {
        return -1;
    }

    /** -1: no key event, since there is no key. */
    public static int getKeyEvent() {
        return -1;
    }

    public static void close() {
    }
}
