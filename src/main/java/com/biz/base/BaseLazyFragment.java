/*
 * Calls lazyLoad once per view lifetime, at the first moment the view is ready, the user-visible
 * hint is set and the fragment is not hidden. onActivityCreated, setUserVisibleHint and
 * onHiddenChanged each check this; onDestroyView resets the flags.
 */
package com.biz.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Loads its data with lazyLoad() the first time it is both ready and shown to the user: as a
 * ViewPager page when it becomes the current page, or when it stops being hidden.
 */
public abstract class BaseLazyFragment<T extends BaseViewModel> extends BaseLiveDataFragment<T> {

    /**
     * True from onActivityCreated until onDestroyView, while the view exists.
     */
    private boolean isPrepared;

    /**
     * Set just before lazyLoad runs, so a nested trigger during loading does not start a second
     * load.
     */
    private boolean hasLoaded;

    /**
     * Loads the data; subclasses may also call it to reload.
     */
    public abstract void lazyLoad();

    /**
     * Passing false lets the next visibility or hidden change load again; it does not load by
     * itself.
     */
    protected void setHasLoaded(boolean hasLoaded) {
        this.hasLoaded = hasLoaded;
    }

    /**
     * Runs after the whole onViewCreated chain, so subclasses' views are bound by then.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can arrive before the view exists; isPrepared then blocks loading and onActivityCreated
        // catches up later.
        loadIfShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide also calls this, but !isHidden() stops any load then.
        loadIfShown();
    }

    /**
     * A new view needs its data again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both reset, so a rebuilt view reaches lazyLoad again once shown.
        isPrepared = false;
        hasLoaded = false;
    }

    private void loadIfShown() {
        if (isPrepared && !hasLoaded && getUserVisibleHint() && !isHidden()) {
            // Load only on the first time all four conditions hold together.
            hasLoaded = true;
            lazyLoad();
        }
    }
}
