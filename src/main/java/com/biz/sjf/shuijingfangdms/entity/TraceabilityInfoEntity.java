/*
 * The traceability record of a barcode, read by the detail screens through getters. The header
 * comes from the server, while barCode, address and addressCity are added by the screen. Every
 * stage part can be replaced through its setter, so a stage fetched later simply overwrites a null
 * or empty one. SD, T1 and T2 share OutBean and are told apart by its type. Any stage may be null
 * until it is set, so readers must check it before use.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * Traceability result of one barcode: the header plus one part per stage (warehousing, sale out,
 * SD, T1, T2, store sale). The scan screen adds barCode, address and addressCity before handing
 * it on; the stage parts after warehousing may also be fetched one by one and set afterwards.
 */
public class TraceabilityInfoEntity {

    /**
     * Primitive booleans, so an absent flag reads as false.
     */
    private boolean areastatus;
    private boolean powerstatus;
    private String statusMsg;
    private String productName;
    private String code;
    private String belone_code;
    private String logId;
    private String barCode;
    private String address;
    private String addressCity;
    private InBean in;
    private WarehouseoutBean warehouseout;
    private OutBean sdout;
    private OutBean t1out;
    private OutBean t2out;
    private TerminalBean terminal;

    public boolean isAreastatus() {
        return areastatus;
    }

    public boolean isPowerstatus() {
        return powerstatus;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * The scanned code. The two screens read it under two names; both return the one field.
     */
    public String getInputCode() {
        return code;
    }

    public String getCode() {
        return code;
    }

    public String getBelone_code() {
        return belone_code;
    }

    public String getLogId() {
        return logId;
    }

    public String getBarCode() {
        return barCode;
    }

    /**
     * Not part of the server's data, so it stays null on a freshly parsed object until the screen
     * sets it.
     */
    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public InBean getIn() {
        return in;
    }

    public void setIn(InBean in) {
        this.in = in;
    }

    public WarehouseoutBean getWarehouseout() {
        return warehouseout;
    }

    public void setWarehouseout(WarehouseoutBean warehouseout) {
        this.warehouseout = warehouseout;
    }

    public OutBean getSdout() {
        return sdout;
    }

    /**
     * A separately fetched SD stage is stored here; its type still reads 0 until the caller sets
     * it to 1.
     */
    public void setSdout(OutBean sdout) {
        this.sdout = sdout;
    }

    public OutBean getT1out() {
        return t1out;
    }

    public void setT1out(OutBean t1out) {
        this.t1out = t1out;
    }

    public OutBean getT2out() {
        return t2out;
    }

    public void setT2out(OutBean t2out) {
        this.t2out = t2out;
    }

    public TerminalBean getTerminal() {
        return terminal;
    }

    public void setTerminal(TerminalBean terminal) {
        this.terminal = terminal;
    }

    /**
     * Warehousing stage. An empty one stands in when the server sends none.
     */
    public static class InBean {

        private String productBatch;
        private String inTime;
        private String code;

        public String getProductBatch() {
            return productBatch;
        }

        public String getInTime() {
            return inTime;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Sale-out stage. A non-empty saleArea means only the region is known.
     */
    public static class WarehouseoutBean {

        private String saleArea;
        private String sdName;
        private String area;
        private String createTime;
        private String code;

        public String getSaleArea() {
            return saleArea;
        }

        public String getSdName() {
            return sdName;
        }

        public String getArea() {
            return area;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * SD, T1 or T2 out stage. type is set by the screen (1 SD, 2 T1, 3 T2), not by the server.
     * receivingName and sendName are read both as fields and through the misspelt getters.
     */
    public static class OutBean {

        /**
         * An int, so until the screen sets it the value is 0, which is none of 1, 2 or 3.
         */
        private int type;
        private String sendCode;
        private String outTime;
        private String code;
        /**
         * Public, so a value a screen writes straight into the field is the same one
         * getReceivingNmae returns.
         */
        public String receivingName;
        public String sendName;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getSendCode() {
            return sendCode;
        }

        public String getOutTime() {
            return outTime;
        }

        public String getCode() {
            return code;
        }

        public String getReceivingNmae() {
            return receivingName;
        }

        public String getSnedName() {
            return sendName;
        }
    }

    /**
     * Store sale stage.
     */
    public static class TerminalBean {

        private String terminalCode;
        /**
         * Private here, unlike in OutBean, so only getReceivingNmae reads it.
         */
        private String receivingName;
        private String outTime;
        private String code;

        public String getTerminalCode() {
            return terminalCode;
        }

        public String getReceivingNmae() {
            return receivingName;
        }

        public String getOutTime() {
            return outTime;
        }

        public String getCode() {
            return code;
        }
    }
}
