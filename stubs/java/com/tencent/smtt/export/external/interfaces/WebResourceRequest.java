// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): the request of a resource load.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
    boolean isForMainFrame();
}
