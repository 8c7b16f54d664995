// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): decides what happens to a load that met an SSL error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    /** Cancels the load. */
    void cancel();
}
