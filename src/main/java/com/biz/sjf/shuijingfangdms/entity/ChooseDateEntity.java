package com.biz.sjf.shuijingfangdms.entity;

/**
 * Period choice: season (quarter) applies when isQuarter is true, month when it is false.
 */
public class ChooseDateEntity {

    public boolean isQuarter;//是否是单月或者季度，true->季度，false->单月
    public String year;
    public String season;//季度
    public String month;//月
}
