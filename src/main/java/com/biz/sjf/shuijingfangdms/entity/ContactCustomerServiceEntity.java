/*
 * Holds a customer service name and a phone number, reached through getters and setters that check
 * nothing.
 */
package com.biz.sjf.shuijingfangdms.entity;

public class ContactCustomerServiceEntity {

    private String customerService;//客服
    private String phone;//手机号

    public String getCustomerService() {
        return customerService;
    }

    public void setCustomerService(String customerService) {
        this.customerService = customerService;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
