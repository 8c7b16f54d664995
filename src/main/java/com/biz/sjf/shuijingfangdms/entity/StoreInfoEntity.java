/*
 * Read-only store card data: sign name, code, address, contact and phone, all set from the
 * response. code is the only field used to open another page.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One store to manage. The code opens the store's management page.
 */
public class StoreInfoEntity {

    private String signName;
    private String code;
    private String address;
    private String contacts;
    private String phone;

    public String getSignName() {
        return signName;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getContacts() {
        return contacts;
    }

    public String getPhone() {
        return phone;
    }
}
