/*
 * Base fragment that picks a toolbar in onViewCreated (its own, else the parent fragment's, else
 * the host activity's) and sends titles and right-hand text to it. Loading and error display go
 * through the host BaseActivity, and onBackPressed passes the press down to visible child
 * BaseFragments. Fragment classes with @Subscribe methods are registered on the default EventBus.
 * addItemDecorationLine adds a RecyclerView divider drawn by LineDecoration.
 */
package com.biz.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.biz.application.BaseApplication;
import com.biz.http.R;
import com.biz.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's fragments: the toolbar, the loading indicator, errors and back handling.
 * <p>
 * A fragment class with @Subscribe methods is registered on the default EventBus in onCreate
 * (sticky events arrive before onViewCreated) and unregistered in onDestroy.
 */
public class BaseFragment extends Fragment {

    /**
     * ARGB divider colour used when no colour resource is given.
     */
    private static final int DEFAULT_LINE_COLOR = 0xFFE5E5E5;

    protected Toolbar mToolbar;

    /**
     * Cached host; null when the host is not a BaseActivity.
     */
    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other hosts leave baseActivity null, so the loading and new-version calls do nothing.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects registering a class without @Subscribe methods, so the check runs
        // first; isRegistered avoids a second registration.
        if (hasSubscribeMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Binds mToolbar: the layout's own toolbar (with a back arrow), else the parent fragment's,
     * else the activity's.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found inside this fragment's own view, so an activity toolbar outside it is not picked
        // here.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            mToolbar = toolbar;
            mToolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            mToolbar.setNavigationOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
        } else if (getParentFragment() instanceof BaseFragment
                && ((BaseFragment) getParentFragment()).mToolbar != null) {
            // Shares the parent fragment's toolbar only if the parent has already bound one.
            mToolbar = ((BaseFragment) getParentFragment()).mToolbar;
        } else if (getBaseActivity() != null) {
            // Can still be null when the activity's layout has no toolbar; the title and
            // right-text methods then do nothing.
            mToolbar = getBaseActivity().mToolbar;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only if onCreate registered, since unregistering an unknown subscriber is
        // not allowed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private boolean hasSubscribeMethods() {
        // Walks from the runtime class up to, but not including, BaseFragment, because subscriber
        // methods live in subclasses.
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            // getDeclaredMethods also covers private methods, so any annotated method in the chain
            // counts.
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    public BaseActivity getBaseActivity() {
        // Filled lazily when onAttach got a non-BaseActivity context but getActivity is one.
        if (baseActivity == null && getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
        }
        return baseActivity;
    }

    public void error(String code, String msg) {
        // The code is dropped; only msg is shown.
        error(msg);
    }

    /**
     * Hides the loading indicator and shows msg, if any, as a toast.
     */
    public void error(String msg) {
        setProgressVisible(false);
        if (!TextUtils.isEmpty(msg)) {
            // Uses getActivity as the context, so it needs the fragment to be attached.
            ToastUtils.showLong(getActivity(), msg);
        }
    }

    public void setProgressVisible(boolean visible) {
        // With no BaseActivity host the call is ignored.
        if (getBaseActivity() != null) {
            getBaseActivity().setProgressVisible(visible);
        }
    }

    /**
     * Returns true when the host may go back, false when this fragment consumed the press. By
     * default the visible child fragments are asked.
     */
    public boolean onBackPressed() {
        // A detached fragment has no child manager to ask and always lets the host go back.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                // Only visible BaseFragment children with the user-visible hint are asked, so
                // hidden ViewPager pages are skipped; other fragment types are ignored.
                if (child instanceof BaseFragment && child.isVisible() && child.getUserVisibleHint()
                        && !((BaseFragment) child).onBackPressed()) {
                    // The first child that consumes the press stops the loop: if a visible child
                    // returns false, this returns false and the host stays.
                    return false;
                }
            }
        }
        return true;
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // Null before the view is created and after it is destroyed.
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public Intent getIntent() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getIntent();
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @ColorInt
    public int getColor(@ColorRes int id) {
        // Falls back to the application context when detached, so colours can still be resolved.
        Context context = getContext() != null ? getContext() : BaseApplication.getAppContext();
        return ContextCompat.getColor(context, id);
    }

    public void setTitle(@StringRes int resId) {
        if (mToolbar != null) {
            mToolbar.setTitle(resId);
        }
    }

    public void setTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void setToolbarRightText(CharSequence text) {
        // The click reaches this fragment's onToolbarRightClicked, even on a toolbar shared with
        // the activity.
        BaseActivity.setRightText(mToolbar, text, v -> onToolbarRightClicked());
    }

    public void setToolbarRightText(@StringRes int resId) {
        setToolbarRightText(getText(resId));
    }

    /**
     * Called when the text set with setToolbarRightText is clicked.
     */
    protected void onToolbarRightClicked() {
    }

    /**
     * A 1px line under every row; also gives the list a vertical LinearLayoutManager if it has
     * none.
     */
    protected void addItemDecorationLine(RecyclerView recyclerView) {
        addItemDecorationLine(recyclerView, 1);
    }

    protected void addItemDecorationLine(RecyclerView recyclerView, int size) {
        addLine(recyclerView, size, DEFAULT_LINE_COLOR);
    }

    /**
     * Here color is a resource id resolved through getColor; size is in pixels.
     */
    protected void addItemDecorationLine(RecyclerView recyclerView, int size, @ColorRes int color) {
        addLine(recyclerView, size, getColor(color));
    }

    private void addLine(RecyclerView recyclerView, int size, @ColorInt int color) {
        if (recyclerView == null) {
            return;
        }
        // Only sets a layout manager when the list has none, so an existing one is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        // Each call adds another decoration, so calling twice draws two lines in the same gap.
        recyclerView.addItemDecoration(new LineDecoration(size, color));
    }

    protected void dismissKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Falls back to the fragment's root view when nothing has focus; any view in the window
        // gives a usable token.
        View target = focus != null ? focus : getView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without an input method manager or a view.
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * A horizontal line of the given height below each row.
     */
    private static class LineDecoration extends RecyclerView.ItemDecoration {

        private final int size;
        private final Paint paint = new Paint();

        LineDecoration(int size, @ColorInt int color) {
            this.size = size;
            paint.setColor(color);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves size pixels below every item, including the last; onDraw paints in that
            // gap.
            outRect.set(0, 0, 0, size);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts below the child's bottom margin: a child ending at y 200 with margin 0
                // and size 1 gets the line from y 200 to 201.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(left, top, right, top + size, paint);
            }
        }
    }
}
