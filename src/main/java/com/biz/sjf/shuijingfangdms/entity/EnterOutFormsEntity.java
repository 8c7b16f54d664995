/*
 * Holds an in/out stock report for one agent: report-level totals and one ListBean row per
 * product. The agent name, code and status are public fields, while the totals and rows are
 * private behind getters and setters. Every total and per-row count is a string, not a number, so
 * any arithmetic on them needs parsing first, and a missing value is null rather than zero.
 */
package com.biz.sjf.shuijingfangdms.entity;

import java.util.List;

public class EnterOutFormsEntity {

    /**
     * Public fields are read and written directly; only the private fields below go through
     * accessors.
     */
    public String agentCode;
    public String agentName;
    public String agentDetailName;
    public int status;
    /**
     * The six totals start null and stay null until their setters run. No total is derived from
     * the rows here, so nothing keeps them in line with the sum of the ListBean counts.
     */
    private String startTotal;
    private String endTotal;
    /**
     * The matter totals are kept apart from the plain start and end totals; the two pairs are
     * independent strings.
     */
    private String startMatterTotal;
    private String endMatterTotal;
    private String inTotal;
    private String outTotal;
    /**
     * Null until setList runs. getList returns this same list object, so edits made through it
     * change the report.
     */
    private List<ListBean> list;

    public String getStartTotal() {
        return startTotal;
    }

    /**
     * Setters store the value as given, including null or text that is not a number; nothing is
     * validated.
     */
    public void setStartTotal(String startTotal) {
        this.startTotal = startTotal;
    }

    public String getEndTotal() {
        return endTotal;
    }

    public void setEndTotal(String endTotal) {
        this.endTotal = endTotal;
    }

    public String getStartMatterTotal() {
        return startMatterTotal;
    }

    public void setStartMatterTotal(String startMatterTotal) {
        this.startMatterTotal = startMatterTotal;
    }

    public String getEndMatterTotal() {
        return endMatterTotal;
    }

    public void setEndMatterTotal(String endMatterTotal) {
        this.endMatterTotal = endMatterTotal;
    }

    public String getInTotal() {
        return inTotal;
    }

    public void setInTotal(String inTotal) {
        this.inTotal = inTotal;
    }

    public String getOutTotal() {
        return outTotal;
    }

    public void setOutTotal(String outTotal) {
        this.outTotal = outTotal;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One product row: name, code, fifteen private string counts with accessors, three public
     * string fields and an isOpen flag. Nothing here checks or computes any count.
     */
    public static class ListBean {
        private String productName;
        private String productCode;
        private String startNum;
        private String endNum;
        private String startMatterNum;
        private String endMatterNum;
        private String inventoryNum;
        private String inStoreNum;
        private String outStoreNum;
        private String allocaNum;
        private String storageNum;
        private String transferNum;
        private String returnInNum;
        private String outSaleNum;
        private String allocaOutNum;
        private String transferOutNum;
        private String returnOutNum;
        /**
         * False for every new row, and changed within this class only by setOpen. It carries no
         * report data.
         */
        private boolean isOpen = false;
        /**
         * These three are public with no accessors, unlike the counts above, so they are used
         * directly as fields.
         */
        public String suggestInvetory;//建议库存
        public String availStoreOffset;//可用库存
        public String quarterInvetory; //季度库存

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getStartNum() {
            return startNum;
        }

        public void setStartNum(String startNum) {
            this.startNum = startNum;
        }

        public String getEndNum() {
            return endNum;
        }

        public void setEndNum(String endNum) {
            this.endNum = endNum;
        }

        public String getStartMatterNum() {
            return startMatterNum;
        }

        public void setStartMatterNum(String startMatterNum) {
            this.startMatterNum = startMatterNum;
        }

        public String getEndMatterNum() {
            return endMatterNum;
        }

        public void setEndMatterNum(String endMatterNum) {
            this.endMatterNum = endMatterNum;
        }

        public String getInventoryNum() {
            return inventoryNum;
        }

        public void setInventoryNum(String inventoryNum) {
            this.inventoryNum = inventoryNum;
        }

        public String getInStoreNum() {
            return inStoreNum;
        }

        public void setInStoreNum(String inStoreNum) {
            this.inStoreNum = inStoreNum;
        }

        public String getOutStoreNum() {
            return outStoreNum;
        }

        public void setOutStoreNum(String outStoreNum) {
            this.outStoreNum = outStoreNum;
        }

        public String getStorageNum() {
            return storageNum;
        }

        public void setStorageNum(String storageNum) {
            this.storageNum = storageNum;
        }

        public String getAllocaNum() {
            return allocaNum;
        }

        public void setAllocaNum(String allocaNum) {
            this.allocaNum = allocaNum;
        }

        public String getTransferNum() {
            return transferNum;
        }

        public void setTransferNum(String transferNum) {
            this.transferNum = transferNum;
        }

        public String getReturnInNum() {
            return returnInNum;
        }

        public void setReturnInNum(String returnInNum) {
            this.returnInNum = returnInNum;
        }

        public String getOutSaleNum() {
            return outSaleNum;
        }

        public void setOutSaleNum(String outSaleNum) {
            this.outSaleNum = outSaleNum;
        }

        public String getAllocaOutNum() {
            return allocaOutNum;
        }

        public void setAllocaOutNum(String allocaOutNum) {
            this.allocaOutNum = allocaOutNum;
        }

        public String getTransferOutNum() {
            return transferOutNum;
        }

        public void setTransferOutNum(String transferOutNum) {
            this.transferOutNum = transferOutNum;
        }

        public String getReturnOutNum() {
            return returnOutNum;
        }

        public void setReturnOutNum(String returnOutNum) {
            this.returnOutNum = returnOutNum;
        }

        /**
         * The boolean getter is named isOpen and the setter setOpen, so the setter name drops the
         * is prefix of the field.
         */
        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }
    }
}
