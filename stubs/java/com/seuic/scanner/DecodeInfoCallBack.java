// Stand-in for the Seuic scanner SDK (not served): told each code the scan head reads.
package com.seuic.scanner;

public interface DecodeInfoCallBack {

    void onDecodeComplete(DecodeInfo info);
}
