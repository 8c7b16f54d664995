/*
 * A read-only row for one scanned code. status and msg arrive from the server as text and are
 * passed on unchanged.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One scanned barcode of a document product. barcodeType "盒码" is a case code, anything else a
 * box code. msg is shown when the status is tapped; delbarcode is the key for deleting the scan.
 */
public class ScanCodeBarDetailsEntity {

    private String barcode;
    private String barcodeType;
    private String status;
    private String msg;
    /**
     * Kept separate from barcode because deletion uses this value, not the code that is shown.
     */
    private String delbarcode;

    public String getBarcode() {
        return barcode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getDelbarcode() {
        return delbarcode;
    }
}
