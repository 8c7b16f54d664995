/*
 * Shows a title and a content line inside one container. The text is set once at construction and
 * can be changed afterwards through id-based accessors. These accessors accept only the two text
 * view ids of this layout: setText ignores any other id, getText returns an empty string for it,
 * and getView returns null. The factory inflates the layout and appends it to the given parent
 * before binding the text.
 */
package com.biz.sjf.shuijingfangdms.holder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseHolder;

public class TwoTextViewHolder extends BaseHolder {
    private TextView mTvTitle;
    private TextView mTvContent;
    private LinearLayout mLl;

    public TwoTextViewHolder(View view, String title, String content) {
        super(view);

        mTvTitle = view.findViewById(R.id.tvTitle);
        mTvContent = view.findViewById(R.id.tvContent);
        mLl = view.findViewById(R.id.llText);
        mTvContent.setText(content);
        mTvTitle.setText(title);
    }

    public void setText(@IdRes int id, String content){
        if(id == R.id.tvTitle){
            mTvTitle.setText(content);
        } else if(id == R.id.tvContent){
            mTvContent.setText(content);
        }
    }

    public String getText(@IdRes int id){
        if(id == R.id.tvTitle){
            return mTvTitle.getText().toString();
        } else if (id == R.id.tvContent) {
            return mTvContent.getText().toString();
        }else {
            return "";
        }
    }

    public TextView getView(@IdRes int id){
        if(id == R.id.tvTitle){
            return mTvTitle;
        } else if (id == R.id.tvContent) {
            return mTvContent;
        }else {
            return null;
        }
    }

    /**
     * Only the content line is recolored; the title keeps its layout color.
     */
    public TwoTextViewHolder setTextColor(int color){
        mTvContent.setTextColor(color);
        return this;
    }

    /**
     * Applies to the whole llText container, so both lines hide or show together.
     */
    public TwoTextViewHolder setVisibility(int visibility){
        mLl.setVisibility(visibility);
        return this;
    }

    public static TwoTextViewHolder createViewHolder(Context context, ViewGroup parent, String title, String content) {
        // Inflating with a null root drops the XML root's layout parameters, so addView gives the
        // view the parent's default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.common_two_text_item,null);
        parent.addView(view);
        return new TwoTextViewHolder(view,title,content);
    }
}
