package com.biz.sjf.shuijingfangdms.holder;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseHolder;

/**
 * Holds the two buttons btn_1 and btn_2; both factories inflate common_two_btn_item.
 */
public class ButtonViewHolder extends BaseHolder {

    private Button mBtn1;
    private Button mBtn2;

    public ButtonViewHolder(View view) {
        super(view);

        mBtn1 = view.findViewById(R.id.btn_1);
        mBtn2 = view.findViewById(R.id.btn_2);
    }

    /**
     * 创建一个 ViewHolder，并添加到 parent 中
     *
     * @param parent 父容器
     * @param btn1    按钮1 的内容
     * @param btn2    按钮2 的内容
     * @param listener1 按钮1 点击事件
     * @param listener2 按钮2 点击事件
     * @return ButtonViewHolder
     */
    public static ButtonViewHolder createView(ViewGroup parent, @StringRes int btn1, @StringRes int btn2, View.OnClickListener listener1, View.OnClickListener listener2) {
        // Inflating against parent without attaching gives the root the parent's layout params.
        // The addView below then attaches it exactly once.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_two_btn_item, parent, false);
        parent.addView(view);
        ButtonViewHolder holder = new ButtonViewHolder(view);
        holder.mBtn1.setText(btn1);
        holder.mBtn2.setText(btn2);
        holder.mBtn1.setOnClickListener(listener1);
        holder.mBtn2.setOnClickListener(listener2);

        return holder;
    }

    /**
     * 创建一个只显示按钮2 的 ViewHolder，不添加到 parent 中
     *
     * @param parent 父容器
     * @param btn2 按钮2 的内容
     * @param listener 按钮2 点击事件
     * @return ButtonViewHolder
     */
    public static ButtonViewHolder createView(ViewGroup parent, @StringRes int btn2, View.OnClickListener listener) {
        // Unlike the two-button factory, the view is not added to parent here, so the caller must
        // attach holder's view itself. Button 1 is GONE, leaving button 2 alone in the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_two_btn_item, parent, false);

        ButtonViewHolder holder = new ButtonViewHolder(view);
        holder.mBtn1.setVisibility(View.GONE);
        holder.mBtn2.setText(btn2);
        holder.mBtn2.setOnClickListener(listener);

        return holder;
    }

    /**
     * 设置按钮背景，资源值
     *
     * @param bg1 按钮1 背景资源
     * @param bg2 按钮2 背景资源
     */
    @Override
    public void setBackgroundColor(@ColorRes int bg1, @ColorRes int bg2) {
        // Both arguments are resource ids applied as backgrounds, so a drawable or a colour
        // resource works. A colour int passed here would be treated as an id.
        mBtn1.setBackgroundResource(bg1);
        mBtn2.setBackgroundResource(bg2);
    }

    /**
     * 设置按钮文字颜色，颜色值
     *
     * @param color1 按钮1 的文字颜色
     * @param color2 按钮2 的文字颜色
     */
    public void setTextColor(int color1, int color2) {
        // Unlike setBackgroundColor, these are colour values, not resource ids.
        mBtn1.setTextColor(color1);
        mBtn2.setTextColor(color2);
    }

    /**
     * 设置按钮内容
     *
     * @param text1 按钮1 的内容
     * @param text2 按钮2 的内容
     */
    public void setText(@StringRes int text1, @StringRes int text2) {
        mBtn1.setText(text1);
        mBtn2.setText(text2);
    }

    /**
     * 设置按钮内容
     *
     * @param text1 按钮1 的内容
     * @param text2 按钮2 的内容
     */
    public void setText(@NonNull String text1, @NonNull String text2) {
        mBtn1.setText(text1);
        mBtn2.setText(text2);
    }

}
