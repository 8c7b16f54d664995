/*
 * Shows the device's IMEI, taken from PhoneUtils.getIMEI(), in a single text view under the
 * device-ID title; it needs no view-model logic beyond the base type.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.utils.PhoneUtils;

public class MyDeviceIdFragment extends BaseLiveDataFragment<BaseViewModel>{

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_device_id, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.mine_settings_device_id);
        ((TextView)view.findViewById(R.id.tv_device_id)).setText(PhoneUtils.getIMEI());
    }
}
