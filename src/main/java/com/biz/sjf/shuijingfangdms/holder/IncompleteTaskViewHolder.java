/*
 * Fills one incomplete-task card with a date, a delete action, a proceed-to-complete action, and
 * up to four title/content rows in fixed slots. All binding happens once in the constructor. The
 * root view is kept so that setTextColor can later recolor any text view inside the card by id.
 * The factory inflates the card without a parent, so the caller adds it to the screen.
 */
package com.biz.sjf.shuijingfangdms.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseHolder;
import com.biz.util.Lists;

import java.util.List;

public class IncompleteTaskViewHolder extends BaseHolder {
    private View mView;

    public IncompleteTaskViewHolder(View view, String date, List<String> titles, List<String> conteents, View.OnClickListener delOnClickListener, View.OnClickListener proceedCompleteOnClickListener) {
        super(view);
        mView = view;

        // With no titles the holder returns before binding anything, so the date, both click
        // handlers and every row stay as the layout defines them.
        if (Lists.isEmpty(titles)) {
            return;
        }

        ((TextView) view.findViewById(R.id.tvDate)).setText(date);
        view.findViewById(R.id.tvDelete).setOnClickListener(delOnClickListener);
        view.findViewById(R.id.tvProceedComplete).setOnClickListener(proceedCompleteOnClickListener);

        //控制最多显示四条
        for (int i = 0; i < titles.size() && i < 4; i++) {
            // Contents are matched by index and may be shorter or absent: with three titles and
            // one content, row 1 gets that content and rows 2 and 3 get an empty string.
            String content = "";
            if (Lists.isNotEmpty(conteents) && i < conteents.size())
                content = conteents.get(i);

            // Each index maps to its own container and pair of text views; only the rows reached
            // here are made visible.
            switch (i) {
                case 0:
                    view.findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tvTitle1)).setText(titles.get(i));
                    ((TextView) view.findViewById(R.id.tvContent1)).setText(content);
                    break;
                case 1:
                    view.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tvTitle2)).setText(titles.get(i));
                    ((TextView) view.findViewById(R.id.tvContent2)).setText(content);
                    break;
                case 2:
                    view.findViewById(R.id.ll3).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tvTitle3)).setText(titles.get(i));
                    ((TextView) view.findViewById(R.id.tvContent3)).setText(content);
                    break;
                case 3:
                    view.findViewById(R.id.ll4).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tvTitle4)).setText(titles.get(i));
                    ((TextView) view.findViewById(R.id.tvContent4)).setText(content);
                    break;
                default:
                    break;
            }
        }
    }

    public static IncompleteTaskViewHolder createViewHolder(Context context, String date, List<String> titles, List<String> conteents, View.OnClickListener delOnClickListener, View.OnClickListener proceedCompleteOnClickListener) {
        View view = View.inflate(context, R.layout.common_incomplete_task_item, null);

        return new IncompleteTaskViewHolder(view, date, titles, conteents, delOnClickListener, proceedCompleteOnClickListener);
    }

    /**
     * viewId must name a TextView inside this card, because the findViewById result is cast and
     * used directly. Returns this for chaining.
     */
    public IncompleteTaskViewHolder setTextColor(int viewId, int color) {
        ((TextView) mView.findViewById(viewId)).setTextColor(color);
        return this;
    }
}
