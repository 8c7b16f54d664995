// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): the error of a failed resource load.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
