/*
 * Carries one message string, public and mutable after construction.
 */
package com.biz.sjf.shuijingfangdms.event;

public class SubmitCodeErrorEvent {

    public String msg;

    public SubmitCodeErrorEvent(String msg) {
        this.msg = msg;
    }
}
