/*
 * Event sent over EventBus carrying the total unread message count.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

public class MessageBoxRedCountEvent {

    public int count;

    public MessageBoxRedCountEvent(int count) {
        this.count = count;
    }
}
