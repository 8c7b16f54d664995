/*
 * Reads the signed-in user from UserModel and adds one TwoTextViewHolder row to llContacts for
 * each non-empty field, in the fixed order name, unit, phone, account. The empty notice is shown
 * only when none of the four fields produced a row.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.content.Context;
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
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.UserEntity;
import com.biz.sjf.shuijingfangdms.holder.TwoTextViewHolder;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.viewmodel.MailListViewMode;

/**
 * The address book. The server offers no contact list, so it shows the one entry the app holds:
 * the signed-in user's name, unit, phone and account, each row only when it is known.
 */
public class MailListFragment extends BaseLiveDataFragment<MailListViewMode> {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(MailListViewMode.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mail_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.mine_menu_address_list);
        LinearLayout llContacts = view.findViewById(R.id.llContacts);
        // getLoginInfo is dereferenced at once, so this screen requires a signed-in user.
        UserEntity user = UserModel.getInstance().getLoginInfo();
        addRow(llContacts, R.string.mail_list_name, user.getName());
        addRow(llContacts, R.string.mail_list_unit, user.getObjName());
        addRow(llContacts, R.string.mail_list_phone, user.getPhone());
        addRow(llContacts, R.string.mail_list_account, user.getAdAccount());
        // For example, a user with only a phone number gives a child count of 1, so the notice is
        // hidden; a user with all four fields empty gives 0 and shows it.
        view.findViewById(R.id.tvEmpty).setVisibility(llContacts.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty values are skipped, so a missing field leaves no blank row. The holder's
     * return value is dropped, so the row must be attached to parent by createViewHolder itself
     * for the child count above to see it.
     */
    private void addRow(LinearLayout parent, @StringRes int title, String content) {
        if (!TextUtils.isEmpty(content)) {
            TwoTextViewHolder.createViewHolder(getContext(), parent, getString(title), content);
        }
    }
}
