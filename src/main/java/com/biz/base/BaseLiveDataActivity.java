/*
 * Activity that gets its view model from the activity's ViewModelProvider under a string key and,
 * unless told not to, routes the model's errors to error(code, msg, url), which shows the
 * new-version dialog or a toast.
 */
package com.biz.base;

import android.arch.lifecycle.ViewModelProviders;

/**
 * A screen with a view model whose errors arrive at error(code, msg, url).
 */
public class BaseLiveDataActivity<T extends BaseViewModel> extends BaseActivity {

    protected T mViewModel;

    protected void initViewModel(Class<T> modelClass) {
        initViewModel(modelClass, false, true);
    }

    /**
     * Gets the activity's instance of modelClass. isSingle keys it to this object instead of the
     * class name; isRegisterError sends its errors to error(code, msg, url).
     */
    protected void initViewModel(Class<T> modelClass, boolean isSingle, boolean isRegisterError) {
        // The default key is the class's canonical name, so repeated calls, and fragments using
        // the same class, get the same instance.
        String key = modelClass.getCanonicalName();
        if (isSingle) {
            // Prefixes this object's toString, so the key differs from the shared one.
            key = this + ":" + key;
        }
        // The provider keeps the instance across configuration changes and clears it when the
        // activity is finished for good.
        mViewModel = ViewModelProviders.of(this).get(key, modelClass);
        if (isRegisterError) {
            // Observed with the activity as lifecycle owner, so errors arrive only while it is
            // started.
            mViewModel.observeError(this, json -> error(json.code, json.msg, json.url));
        }
    }
}
