/*
 * Carries a consignee's identity, contact and salesman fields as received. All of them are
 * read-only except iscollect, the one value a screen changes itself.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One consignee (receiving customer or store). type 2 is a store, which shows the licence and
 * salesman rows. iscollect is the favourite flag, 0 for no; the screens toggle it locally after
 * the server confirms.
 */
public class ConsigneeListEntity {

    private String code;
    private String name;
    private String quicklyCode;
    private String licenseName;
    private String address;
    private String manager;
    private String phone;
    private String salesman;
    private String salesmanPhone;
    private String typeName;
    /**
     * An int, so an absent value reads as 0 rather than null, and 0 is not the store value 2.
     */
    private int type;
    private int iscollect;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getQuicklyCode() {
        return quicklyCode;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getAddress() {
        return address;
    }

    public String getManager() {
        return manager;
    }

    public String getPhone() {
        return phone;
    }

    public String getSalesman() {
        return salesman;
    }

    public String getSalesmanPhone() {
        return salesmanPhone;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getType() {
        return type;
    }

    public int getIscollect() {
        return iscollect;
    }

    /**
     * Stores any int; this class does not limit it to 0 and 1.
     */
    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }
}
