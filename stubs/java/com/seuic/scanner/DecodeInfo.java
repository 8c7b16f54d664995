// Stand-in for the Seuic scanner SDK (not served): one code the scan head read.
package com.seuic.scanner;

public class DecodeInfo {

    public String barcode;
}
