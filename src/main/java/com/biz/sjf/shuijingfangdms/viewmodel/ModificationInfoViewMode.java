/*
 * An empty BaseViewModel subclass that adds no state or requests of its own.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import com.biz.base.BaseViewModel;

public class ModificationInfoViewMode extends BaseViewModel {
}
