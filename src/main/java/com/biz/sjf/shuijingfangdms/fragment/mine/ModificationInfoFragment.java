/*
 * Lets the signed-in user view and edit their profile: the screen shows a round avatar and the
 * stored login name, and has rows to change the photo, edit the name and open password recovery.
 * Choosing a photo goes through a dialog whose callback stores the picked Uri in the uri field.
 * onActivityResult then reads that field, or falls back to the result Intent's data, and hands the
 * file to Luban for compression. Entering a name through the input dialog stores it in the name
 * field and turns on the progress indicator.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.app.GlideImageLoader;
import com.biz.sjf.shuijingfangdms.fragment.login.RetrievePasswordFragment;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.ModificationInfoViewMode;
import com.biz.sjf.shuijingfangdms.widget.CustomerInputDialog;
import com.biz.util.RxUtil;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ModificationInfoFragment extends BaseLiveDataFragment<ModificationInfoViewMode> {

    private RelativeLayout mPhoto;
    private RelativeLayout mName;
    private AppCompatImageView mAvatarPhoto;
    private TextView mTvName;

    String name;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers the view model during attach so it is ready before any view callbacks run.
        initViewModel(ModificationInfoViewMode.class, false, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_modification_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.mine_settings_modification_info);

        mPhoto = findViewById(R.id.rlMinePhoto);
        mName = findViewById(R.id.rlMineName);
        mAvatarPhoto=findViewById(R.id.imgAvatar);
        mTvName=findViewById(R.id.tvMineName);

        new GlideImageLoader().displayCircleImage(getContext(), "", mAvatarPhoto);
        // Reads the name from the UserModel singleton, which assumes login info is already present
        // when this screen opens.
        mTvName.setText(UserModel.getInstance().getLoginInfo().getName());

        RxUtil.click(findViewById(R.id.tvPassword)).subscribe(o -> {
            FragmentParentActivity.startActivity(getActivity(), RetrievePasswordFragment.class);
        });

        RxUtil.click(mPhoto).subscribe(o -> {
            HeroDialogUtils.showTakePhotoDialog(getBaseActivity(), pickedUri -> {
                // Keeps the Uri the dialog reports so onActivityResult can use it once the camera
                // or gallery returns.
                uri = pickedUri;
            });
        });
        RxUtil.click(mName).subscribe(o -> {
            HeroDialogUtils.createCustomerInputDialog(getBaseActivity(), new CustomerInputDialog.OnInputClickListener() {
                @Override
                public void onYesClick(View view, String input) {
                    setProgressVisible(true);
                    // Keeps the accepted input in the name field; the progress indicator shown
                    // just before it stays visible until other code hides it.
                    name = input;
                }

                @Override
                public void onNoClick(View view) {

                }
            }, R.string.mine_settings_modification_name_hine,
                    R.string.common_cancel,
                    R.string.common_commit
            ).show();
        });
    }

    /**
     * Shared between the photo dialog callback and onActivityResult; it is cleared on cancel and
     * in both compression callbacks, so a later result never reuses an earlier pick.
     */
    private Uri uri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves nothing to compress.
        if (resultCode != Activity.RESULT_OK) {
            uri = null;
            return;
        }
        // A Uri from the dialog takes priority; the Intent's data is only used when the dialog
        // supplied none.
        if (uri == null && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            return;
        }
        baseActivity.setProgressVisible(true);
        // Compresses the file at the Uri's path; ignoreBy(200) sets Luban's size threshold below
        // which files are not compressed. The progress indicator turned on above is hidden in both
        // onSuccess and onError.
        Luban.with(baseActivity).load(new File(uri.getPath())).ignoreBy(200).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                // TODO 压缩开始前调用，可以在方法内启动 loading UI
            }

            @Override
            public void onSuccess(File file) {
                // TODO 压缩成功后调用，返回压缩后的图片文件
                baseActivity.setProgressVisible(false);
                uri = null;
            }

            @Override
            public void onError(Throwable e) {
                // TODO 当压缩过程出现问题时调用
                baseActivity.setProgressVisible(false);
                uri = null;
            }
        }).launch();
    }
}
