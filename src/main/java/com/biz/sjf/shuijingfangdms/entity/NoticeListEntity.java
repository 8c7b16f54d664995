/*
 * Four read-only strings. Nothing here parses updateTime, so it reaches the list as the server's
 * text.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One notice. dicTwo is the URL of a PDF; when it is empty the notice opens as a web page by id.
 */
public class NoticeListEntity {

    private String id;
    private String name;
    private String updateTime;
    private String dicTwo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getDicTwo() {
        return dicTwo;
    }
}
