/*
 * Field-less class; only its type distinguishes it, and it carries no data.
 */
package com.biz.sjf.shuijingfangdms.event;

public class MainFinishEvent {
}
