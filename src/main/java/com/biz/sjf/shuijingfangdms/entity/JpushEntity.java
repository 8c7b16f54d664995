/*
 * Keeps bType as a String, so it is matched as text such as "1", not as a number.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * The extra JSON of a push message. bType "1" is the kick-out, "2" a notice.
 */
public class JpushEntity {

    private String bType;

    public String getbType() {
        return bType;
    }
}
