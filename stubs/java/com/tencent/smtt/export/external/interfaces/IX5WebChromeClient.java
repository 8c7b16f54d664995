// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): holder of the custom-view callback type.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    /** Tells the web view that a custom (e.g. full-screen video) view was dismissed. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
