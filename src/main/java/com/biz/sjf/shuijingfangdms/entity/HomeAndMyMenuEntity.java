/*
 * Built through the constructor from a label and a drawable resource id. name and image are public
 * fields and are read without getters.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.support.annotation.DrawableRes;

/**
 * One menu cell: its label, which is also the key the click handlers switch on, and its icon.
 */
public class HomeAndMyMenuEntity {

    public String name;
    public int image;
    /**
     * Badge text. Nothing sets it, so it stays null and the badge stays hidden.
     */
    private String num;

    public HomeAndMyMenuEntity(String name, @DrawableRes int image) {
        this.name = name;
        this.image = image;
    }

    public String getNum() {
        return num;
    }
}
