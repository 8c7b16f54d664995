/*
 * A read-only store row; relevance is an int, so an absent value reads as 0 and the row offers
 * binding.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One store of the management list. relevance 1 means it is bound, so a tap offers to unbind it;
 * any other value offers to bind it.
 */
public class StoreManageListEntity {

    private String name;
    private String areaName;
    private String contactsName;
    private int relevance;
    private String code;

    public String getName() {
        return name;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getContactsName() {
        return contactsName;
    }

    /**
     * Only 1 means bound, so a value such as 2 is handled the same way as 0.
     */
    public int getRelevance() {
        return relevance;
    }

    public String getCode() {
        return code;
    }
}
