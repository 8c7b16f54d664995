/*
 * A dealer's inventory header with its product rows. The rows are built as ProductStoreListEntity,
 * so each object serves both field access and getter access. The header fields are public, except
 * date and productStoreList, which are read through getters.
 */
package com.biz.sjf.shuijingfangdms.entity;

import java.util.List;

/**
 * Current inventory of one dealer: header fields plus one row per product. status 1 means
 * enabled.
 */
public class ThisInventoryEntity {

    public String agentCode;
    public String agentName;
    public String agentDetailName;
    /**
     * Any value other than 1 counts as not enabled, and an absent value reads as 0.
     */
    public int status;
    public String allStore;
    private String date;
    /**
     * The screens read these rows as ProductStoreListBean (fields) and as ProductStoreListEntity
     * (getters). Gson builds ProductStoreListEntity, which is both.
     */
    private List<ProductStoreListEntity> productStoreList;

    public String getAllStore() {
        return allStore;
    }

    public String getDate() {
        return date;
    }

    public List<ProductStoreListEntity> getProductStoreList() {
        return productStoreList;
    }

    /**
     * One product row. productStore and availStoreOffset are texts like "1箱2盒";
     * suggestInvetory and quarterInvetory are "是" or "否". The gift list fills box, cas and,
     * for sample wine, sample instead.
     */
    public static class ProductStoreListBean {
        public String productName;
        public String productCode;
        public String productStore;
        public String availStoreOffset;
        public String suggestInvetory;
        public String quarterInvetory;
        /**
         * Gift-list counts default to 0 on other rows. sample is null when the row has no sample
         * part, so check it for null before reading its counts.
         */
        public int box;
        public int cas;
        public SampleBean sample;
    }

    /**
     * The same row with getters.
     */
    public static class ProductStoreListEntity extends ProductStoreListBean {

        public String getProductName() {
            return productName;
        }

        public String getProductStore() {
            return productStore;
        }
    }

    /**
     * Sample wine counts of a gift row.
     */
    public static class SampleBean {
        public int box;
        public int cas;
    }
}
