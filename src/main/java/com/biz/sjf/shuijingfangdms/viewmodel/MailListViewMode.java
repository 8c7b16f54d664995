/*
 * Declares an empty BaseViewModel subclass that adds no state or requests.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import com.biz.base.BaseViewModel;

public class MailListViewMode extends BaseViewModel {
}
