// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): an SSL error met while loading a page.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
