/*
 * Implements FlycoTabLayout's CustomTabEntity so the tab bar can ask each tab for its title and
 * its two icons.
 */
package com.biz.sjf.shuijingfangdms.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab: a title and, for the bottom bar, a selected and an unselected icon. A text-only tab
 * has 0 for both icons.
 */
public class TabEntity implements CustomTabEntity {

    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    /**
     * The title-only form, for tab bars that draw no icons.
     */
    public TabEntity(String title) {
        this.title = title;
    }

    /**
     * The icon arguments are drawable resource ids, and nothing here checks them.
     */
    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
