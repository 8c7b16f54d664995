/*
 * Wraps one home list row and forwards a click anywhere on the row to a replaceable callback,
 * together with the entity captured when the holder was built. The factory inflates the layout
 * detached, so the caller adds the returned holder's view to a container. setListener returns the
 * holder so it can be chained after creation.
 */
package com.biz.sjf.shuijingfangdms.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseHolder;
import com.biz.sjf.shuijingfangdms.entity.HomeListEntity;

public class HomeListViewHolder extends BaseHolder {
    private TextView mTvName;
    private TextView mTvNumber;
    private TextView mTvDescribe;
    private AppCompatImageView mIvIcon;
    private HomeListOnClickListener listener;

    public HomeListViewHolder(View view, HomeListEntity item, HomeListOnClickListener listener) {
        super(view);
        this.listener = listener;
        mTvName = view.findViewById(R.id.tvName);
        mTvNumber = view.findViewById(R.id.tvNumber);
        mTvDescribe = view.findViewById(R.id.tvDescribe);
        mIvIcon = view.findViewById(R.id.ivIcon);
        // The lambda reads the field, so a later setListener changes which listener a click
        // reaches. A null listener makes clicks do nothing.
        view.setOnClickListener(v -> {
            if(this.listener != null){
                this.listener.onClickListener(view,item);
            }
        });
    }

    /**
     * View.inflate with a null root returns an unattached view; the XML root's layout parameters
     * take effect only once a parent adds it.
     */
    public static HomeListViewHolder createViewHolder(Context context, HomeListEntity item, HomeListOnClickListener listener) {
        View view = View.inflate(context, R.layout.home_list_item,null);
        return new HomeListViewHolder(view,item,listener);

    }

    public HomeListOnClickListener getListener() {
        return listener;
    }

    /**
     * Returns this so the call can follow createViewHolder directly in one expression.
     */
    public HomeListViewHolder setListener(HomeListOnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Receives the clicked root view and the HomeListEntity reference that was passed to the
     * constructor.
     */
    public interface HomeListOnClickListener{
        void onClickListener(View view, HomeListEntity item);
    }

}
