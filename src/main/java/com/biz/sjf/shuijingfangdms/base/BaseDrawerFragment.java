/*
 * Base for screens with a side filter drawer. onViewCreated finds the drawer, main frame and card
 * view, then initDrawer locks the drawer closed, clears its scrim and animates the content while
 * it slides. Opening and closing post a DrawerStatusChangeEvent on the default EventBus. Scan
 * results returned to onActivityResult under REQUEST_SCAN go to setScanData, an empty hook for
 * subclasses.
 */
package com.biz.sjf.shuijingfangdms.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.biz.base.BaseLazyFragment;
import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseDrawerFragment<T extends BaseViewModel> extends BaseLazyFragment<T> {

    protected DrawerLayout mDrawerLayout;
    protected FrameLayout frameMainLayout;
    protected CardView cardView;

    /**
     * Request code that onActivityResult must match before it reads a scan result.
     */
    public static final int REQUEST_SCAN = 1109;

    /**
     * Posted with true when the drawer finishes opening and with false when it finishes closing.
     */
    public static class DrawerStatusChangeEvent {
        public boolean isOpen;

        public DrawerStatusChangeEvent(boolean isOpen) {
            this.isOpen = isOpen;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDrawerLayout = view.findViewById(R.id.drawer_layout);
        frameMainLayout = view.findViewById(R.id.frameMainLayout);
        cardView = view.findViewById(R.id.card_view);
        initDrawer();
    }

    public DrawerLayout getDrawerLayout() {
        return this.mDrawerLayout;
    }

    protected void initDrawer() {
        if (mDrawerLayout == null) return;
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // Locked closed means the user cannot swipe the drawer open; it can only be opened from
        // code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View contentView = mDrawerLayout.getChildAt(0);
                // Worked values: at slideOffset 0 the content keeps scale 1 and the drawer is at
                // half alpha and half size; at 1 the content shrinks to 0.8 and the drawer is
                // fully opaque at full size.
                float scale = 1 - 0.2f * slideOffset;
                drawerView.setAlpha(0.5f + 0.5f * slideOffset);
                drawerView.setScaleY(0.5f + 0.5f * slideOffset);
                drawerView.setScaleX(0.5f + 0.5f * slideOffset);
                // Pivoting on the left edge at mid-height makes the content shrink toward its left
                // side.
                contentView.setPivotX(0);
                contentView.setPivotY(contentView.getHeight() / 2);
                contentView.setScaleY(scale);
                contentView.setScaleX(scale);

                // The shift is the offset times the content width minus twice the drawer width; a
                // 1080-wide content with a 300-wide drawer at offset 1 moves 1080 - 600 = 480
                // pixels right.
                contentView.setTranslationX(0 - drawerView.getWidth() * slideOffset
                        + contentView.getWidth() * slideOffset -
                        drawerView.getWidth() * slideOffset
                );

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                cardView.setRadius(20f);
                //显示
                EventBus.getDefault().post(new DrawerStatusChangeEvent(true));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The card has rounded corners only while the drawer is open; closing also
                // dismisses the soft keyboard.
                cardView.setRadius(0f);
                dismissKeyboard();
                //不显示
                EventBus.getDefault().post(new DrawerStatusChangeEvent(false));
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            String scanResult = data.getStringExtra("data");
            // Empty or missing results are dropped, so setScanData only ever receives non-empty
            // text.
            if (!TextUtils.isEmpty(scanResult)) {
                setScanData(scanResult);
            }
        }
    }

    public void setScanData(String scanData) {

    }

}
