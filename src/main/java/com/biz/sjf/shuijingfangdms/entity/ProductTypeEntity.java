/*
 * Plain data holder pairing a name with a type string.
 */
package com.biz.sjf.shuijingfangdms.entity;

public class ProductTypeEntity {
    public String name;
    public String type;
}
