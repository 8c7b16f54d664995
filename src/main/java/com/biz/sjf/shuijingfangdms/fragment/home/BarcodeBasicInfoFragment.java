/*
 * Fills a LinearLayout from the inflated layout with label and value rows, one TwoTextViewHolder
 * per row, in a fixed order: eight product fields, then ten code fields for every entry of the
 * Date list. The data comes from the host activity's intent, not from the fragment's arguments.
 * Rows are only ever added, so each call of onViewCreated works on the layout that was just
 * inflated.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.BarcodeInfoDetailEntity;
import com.biz.sjf.shuijingfangdms.entity.BarcodeInfoEntity;
import com.biz.sjf.shuijingfangdms.holder.TwoTextViewHolder;

/**
 * Read-only basic information of a queried barcode (KEY_INFO of the host activity's intent):
 * the product rows first, then the codes of each detail entry. Empty values get no row.
 */
public class BarcodeBasicInfoFragment extends BaseLiveDataFragment<BaseViewModel> {

    /**
     * The parent the rows are appended to; it is set in onViewCreated before any call to addRow.
     */
    private LinearLayout mLlInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_barcode_basic_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.barcode_basic_info_title);
        mLlInfo = view.findViewById(R.id.llBarcodeInfo);
        // Read from the activity's intent, so the fragment relies on the activity having put a
        // parcelable BarcodeInfoEntity under this key.
        BarcodeInfoEntity entity = getIntent().getParcelableExtra("KEY_INFO");
        // With no entity, the screen keeps only its title and gets no rows.
        if (entity == null) {
            return;
        }
        addRow(R.string.barcode_basic_info_bar_code, entity.barCode);
        addRow(R.string.barcode_basic_info_name, entity.name);
        addRow(R.string.barcode_basic_info_code, entity.code);
        addRow(R.string.barcode_basic_info_series, entity.series);
        addRow(R.string.barcode_basic_info_box_code, entity.boxCode);
        addRow(R.string.barcode_basic_info_area, entity.area);
        addRow(R.string.barcode_basic_info_create_time, entity.createTime);
        addRow(R.string.barcode_basic_info_description, entity.description);
        // A null Date list stops after the product rows; an empty list adds nothing more either.
        if (entity.Date == null) {
            return;
        }
        // Each entry adds up to ten rows in this order. An entry whose values are all empty adds
        // none, and no separator is added between entries.
        for (BarcodeInfoDetailEntity detail : entity.Date) {
            addRow(R.string.barcode_basic_info_bar_scan_code, detail.barScanCode);
            addRow(R.string.barcode_basic_info_bar_encrypt_code, detail.barEncryptCode);
            addRow(R.string.barcode_basic_info_box_scan_code, detail.boxScanCode);
            addRow(R.string.barcode_basic_info_box_input_code, detail.boxInputCode);
            addRow(R.string.barcode_basic_info_box_scan_encrypt_code, detail.boxScanEncryptCode);
            addRow(R.string.barcode_basic_info_box_input_encrypt_code, detail.boxInputEncryptCode);
            addRow(R.string.barcode_basic_info_bottle_scan_code, detail.bottleScanCode);
            addRow(R.string.barcode_basic_info_bottle_input_code, detail.bottleInputCode);
            addRow(R.string.barcode_basic_info_bottle_scan_encrypt_code, detail.bottleScanEncryptCode);
            addRow(R.string.barcode_basic_info_bottle_input_encrypt_code, detail.bottleInputEncryptCode);
        }
    }

    /**
     * Skips null and empty text through TextUtils.isEmpty, so no row ever shows an empty value.
     * Example: content "" adds nothing, while content "A1" adds one row labelled with the title
     * string. The returned holder is not kept; the row is given mLlInfo as its parent.
     */
    private void addRow(@StringRes int title, String content) {
        if (!TextUtils.isEmpty(content)) {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(title), content);
        }
    }
}
