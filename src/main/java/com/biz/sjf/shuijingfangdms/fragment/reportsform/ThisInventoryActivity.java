/*
 * Hosts ThisInventoryNowMainFragment in frame_holder and passes it the intent's "KEY_DATA" dealer.
 * It keeps a reference to that fragment so a back press closes the fragment's end drawer before
 * leaving the screen.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.view.View;

import com.biz.base.BaseLiveDataActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.utils.StatusBarUtils;

/**
 * 本店库存（本品-实时\赠品-实时）
 */
public class ThisInventoryActivity extends BaseLiveDataActivity {
    private ThisInventoryNowMainFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_toolbar_layout);
        // The white status bar is applied only when SDK_INT equals API 26 exactly, not on other
        // versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this, true, getColor(R.color.white), true);
        }
        findViewById(R.id.line).setVisibility(View.GONE);
        setTitle(R.string.reports_form_menu_this_inventory);
        // The fragment is kept so back presses can reach its drawer. It is tagged with its class
        // name; a recreated activity takes the one the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_holder, fragment = ThisInventoryNowMainFragment.newInstance(getIntent().getParcelableExtra("KEY_DATA")), ThisInventoryNowMainFragment.class.getName()).commitAllowingStateLoss();
        } else {
            fragment = (ThisInventoryNowMainFragment) getSupportFragmentManager().findFragmentByTag(ThisInventoryNowMainFragment.class.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Depends on fragment having been set in onCreate; while the end drawer is open, back only
        // closes it.
        if (fragment.getDrawerLayout().isDrawerOpen(GravityCompat.END)) {
            fragment.getDrawerLayout().closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }

    }
}
