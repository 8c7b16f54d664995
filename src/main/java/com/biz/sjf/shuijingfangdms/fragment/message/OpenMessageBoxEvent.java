/*
 * Empty EventBus event asking a subscriber to open the message box.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

public class OpenMessageBoxEvent {

    public OpenMessageBoxEvent() {
    }
}
