// Stand-in for the Seuic scanner SDK (not served): the built-in scan head, which this phone does not have.
package com.seuic.scanner;

public interface Scanner {

    void open();

    void enable();

    void startScan();

    void stopScan();

    void setDecodeInfoCallBack(DecodeInfoCallBack callBack);

    void close();
}
