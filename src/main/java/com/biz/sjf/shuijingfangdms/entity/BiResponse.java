/*
 * Holds a status code, message and string data from a response.
 */
package com.biz.sjf.shuijingfangdms.entity;

public class BiResponse {

    public int status;
    public String msg;
    public String data;
}
