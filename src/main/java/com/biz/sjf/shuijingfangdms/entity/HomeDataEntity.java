/*
 * Both lists come straight from the response and have no setters, so either one stays null when it
 * is absent.
 */
package com.biz.sjf.shuijingfangdms.entity;

import java.util.List;

/**
 * Home page data: the names of the menus this user may see and the banner image URLs.
 */
public class HomeDataEntity {

    private List<String> module;
    private List<String> banner;

    public List<String> getModule() {
        return module;
    }

    public List<String> getBanner() {
        return banner;
    }
}
