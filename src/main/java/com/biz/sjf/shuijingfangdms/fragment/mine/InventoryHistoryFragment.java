/*
 * Builds a two-tab screen of stock check history lists, one HistoricRecordsDocumentsFragment per
 * product use (1 and 2), each titled from the titles list.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.content.Intent;

import com.biz.sjf.shuijingfangdms.base.BaseTabFragment;
import com.biz.sjf.shuijingfangdms.base.Config;

public class InventoryHistoryFragment extends BaseTabFragment {

    @Override
    public void initData() {
        setTitle("库盘单列表");
        titles.add("本品酒");
        titles.add("赠品酒");
        Intent intent = getIntent();
        // With a type and dealer in the intent, the type (default a stock check) and dealer code
        // are forwarded.
        if (intent.hasExtra("KEY_PARAMS1") && intent.hasExtra("SLECTED_DEALER")) {
            fragments.add(HistoricRecordsDocumentsFragment.getInstance(
                    intent.getIntExtra("KEY_PARAMS1", Config.SCAN_CODE_CHECK), 1, intent.getStringExtra("SLECTED_DEALER")));
            fragments.add(HistoricRecordsDocumentsFragment.getInstance(
                    intent.getIntExtra("KEY_PARAMS1", Config.SCAN_CODE_CHECK), 2, intent.getStringExtra("SLECTED_DEALER")));
        } else {
            // Without both extras, the tabs carry no dealer code. An item click then uses the host
            // intent's dealer code if it has one, else an empty string.
            fragments.add(HistoricRecordsDocumentsFragment.getInstance(Config.SCAN_CODE_CHECK, 1));
            fragments.add(HistoricRecordsDocumentsFragment.getInstance(Config.SCAN_CODE_CHECK, 2));
        }
    }
}
