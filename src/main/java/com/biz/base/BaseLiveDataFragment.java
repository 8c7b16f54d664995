/*
 * Fragment that obtains mViewModel from the activity's provider (shared with the activity and
 * other fragments), from its own provider, or from its parent fragment's provider.
 * observeErrorLiveData routes the model's errors, sending new-version errors to the host
 * activity's update dialog and the rest to this fragment's error(code, msg).
 */
package com.biz.base;

import android.arch.lifecycle.ViewModelProviders;
import android.text.TextUtils;

import com.biz.http.ResponseJson;

/**
 * A fragment with a view model scoped to the activity, this fragment or its parent fragment.
 * <p>
 * The fragment members live in the non-generic BaseFragment, so that subclasses extending this
 * class raw still see the generic findViewById.
 */
public class BaseLiveDataFragment<T extends BaseViewModel> extends BaseFragment {

    /**
     * Null until one of the init methods runs.
     */
    protected T mViewModel;

    /**
     * The activity's instance of modelClass, shared by every fragment of the activity that asks
     * for it; its errors go to error(code, msg).
     */
    protected void initViewModel(Class<T> modelClass) {
        initViewModel(modelClass, false, true);
    }

    /**
     * Like initViewModel(Class), under the given key.
     */
    protected void initViewModel(Class<T> modelClass, String key) {
        // Always observes errors; the key picks which activity-scoped instance is used.
        mViewModel = ViewModelProviders.of(getActivity()).get(key, modelClass);
        observeErrorLiveData(mViewModel);
    }

    /**
     * isSingle keys the model to this fragment object instead of the class name.
     */
    protected void initViewModel(Class<T> modelClass, boolean isSingle, boolean isRegisterError) {
        String key = modelClass.getCanonicalName();
        if (isSingle) {
            key = this + ":" + key;
        }
        // Scoped to the activity, so it outlives this fragment and is shared with any screen using
        // the same key.
        mViewModel = ViewModelProviders.of(getActivity()).get(key, modelClass);
        if (isRegisterError) {
            observeErrorLiveData(mViewModel);
        }
    }

    /**
     * This fragment's own instance of modelClass. Errors are not observed.
     */
    protected void initFragmentViewModel(Class<T> modelClass) {
        // Scoped to this fragment, so it is cleared when the fragment is destroyed for good.
        mViewModel = ViewModelProviders.of(this).get(modelClass.getCanonicalName(), modelClass);
    }

    /**
     * The parent fragment's instance of modelClass (the one its initFragmentViewModel made).
     * Errors are not observed.
     */
    protected void initParentFragmentViewModel(Class<T> modelClass) {
        // Must be called from a child fragment, since getParentFragment supplies the scope.
        mViewModel = ViewModelProviders.of(getParentFragment()).get(modelClass.getCanonicalName(), modelClass);
    }

    /**
     * Sends the view model's new errors to error(code, msg); a new version goes to the
     * activity's update dialog.
     */
    protected void observeErrorLiveData(BaseViewModel viewModel) {
        viewModel.observeError(this, json -> {
            // Without a BaseActivity host a new-version error falls through to the toast path.
            if (TextUtils.equals(json.code, ResponseJson.NEW_VERSION) && getBaseActivity() != null) {
                getBaseActivity().error(json.code, json.msg, json.url);
            } else {
                // Other codes only show msg as a toast and hide the loading indicator.
                error(json.code, json.msg);
            }
        });
    }
}
