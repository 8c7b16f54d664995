// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): the result handle of a page's JavaScript dialog.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
}
