// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): a callback that receives one value.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
