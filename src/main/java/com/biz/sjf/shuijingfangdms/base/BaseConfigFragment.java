/*
 * Base for form-style fragments built from a fixed linear layout. onCreateView inflates the layout
 * and keeps its two containers, then onViewCreated calls the subclass's initView, which can fill
 * them and register holders through addHolder. On error it also hides the progress indicator.
 */
package com.biz.sjf.shuijingfangdms.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.util.Lists;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseConfigFragment<T extends BaseViewModel> extends BaseLiveDataFragment<T> {

    protected LinearLayout mLinearLayout;
    protected LinearLayout mLlContent;
    /**
     * Holders registered by addHolder, kept in the order added; nothing here removes them.
     */
    protected List<BaseViewHolder> mHolders = Lists.newArrayList();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linear_layout, container, false);
        mLinearLayout = view.findViewById(R.id.linear_layout);
        mLlContent = view.findViewById(R.id.ll_content);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs after onCreateView has looked up both containers, so mLinearLayout and
        // mLlContent are already set when it is called.
        initView();
    }

    protected abstract void initView();

    protected void addHolder(BaseViewHolder holder) {
        mHolders.add(holder);
    }

    @Override
    public void error(String msg) {
        super.error(msg);
        setProgressVisible(false);
    }
}
