/*
 * A settings screen whose rows each open a screen through FragmentParentActivity, plus a logout
 * button. Logout shows progress and calls the view model. The observer then clears the stored
 * customer code and push alias and hides progress. On success it opens LoginActivity, posts
 * MainFinishEvent and finishes this activity; on failure it shows the message and stays.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.event.MainFinishEvent;
import com.biz.sjf.shuijingfangdms.fragment.login.RetrievePasswordFragment;
import com.biz.sjf.shuijingfangdms.fragment.login.WebViewFragment;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.viewmodel.MineViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.JPushUtils;
import com.biz.util.RxUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends BaseLiveDataFragment<MineViewModel> {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model must exist before onViewCreated wires up logout and its observer.
        initViewModel(MineViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_settings_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.mine_settings_title);

        RxUtil.click(findViewById(R.id.tvModificationInfo)).subscribe(o->{
            FragmentParentActivity.startActivity(getActivity(),RetrievePasswordFragment.class);
        });

        RxUtil.click(findViewById(R.id.tvCommonQuestion)).subscribe(o ->{
            Intent intent = new Intent();
            // The web screen receives two string resources, one under KEY_PARAMS1 and one under
            // KEY_PARAMS2.
            intent.putExtra("KEY_PARAMS1",getString(R.string.mine_settings_common_question));
            intent.putExtra("KEY_PARAMS2",getString(R.string.user_common_question));
            FragmentParentActivity.startActivity(getActivity(),WebViewFragment.class,intent);
        });

        RxUtil.click(findViewById(R.id.tvAboutYDX)).subscribe(o ->{
            FragmentParentActivity.startActivity(getActivity(),AboutWeFragment.class);
        });

        RxUtil.click(findViewById(R.id.tvCustomerService)).subscribe(o ->{
            FragmentParentActivity.startActivity(getActivity(),ContactCustomerServiceFragment.class);
        });

        RxUtil.click(findViewById(R.id.btnLogout)).subscribe(o ->{
            // The progress shown here is hidden by the logout observer on both success and
            // failure.
            getBaseActivity().setProgressVisible(true);
            mViewModel.logout();
        });

        // Observed with the fragment itself as lifecycle owner, not the view's.
        mViewModel.getLogout().observe(this , json ->{
            // The customer code and the push alias are cleared before the result is checked, so
            // both happen even when logout fails.
            UserModel.setCustomerCode(null);

            getBaseActivity().setProgressVisible(false);
            JPushUtils.clearAlias(getContext(),1);
            if (json.isOk()){
                IntentBuilder.Builder()
                        .setClass(getActivity(), LoginActivity.class)
                        .startActivity();
                // MainFinishEvent is posted on the default EventBus after the login screen is
                // started and before this activity finishes, so any subscriber to it can close
                // itself too.
                EventBus.getDefault().post(new MainFinishEvent());
                getActivity().finish();
            }else {
                // On failure the user stays on settings and the server message goes through
                // error().
                error(json.msg);
            }
        });
    }
}
