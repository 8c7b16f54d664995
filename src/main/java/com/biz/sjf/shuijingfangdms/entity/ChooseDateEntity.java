package com.biz.sjf.shuijingfangdms.entity;

/**
 * Period choice: month applies when isSingle is true, season when it is false.
 */
public class ChooseDateEntity {

    public boolean isSingle;//是否是单月或者季度，true->单月，false==季度
    public String year;
    public String season;//季度
    public String month;//月
}
