/*
 * Declares an empty class with no fields or methods.
 */
package com.biz.sjf.shuijingfangdms.entity;

public class HomeListEntity {

}
