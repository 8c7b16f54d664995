/*
 * Shows the stored detail of one traceability scan record and lets the user step through the
 * product's stages. The scan entity comes from the host activity's intent under "KEY_DATA", and
 * its logId drives a view-model request. The observed detail fills the header text views, and the
 * warehousing stage is shown first. Each stage present in the detail gets a radio-button listener
 * that moves the selected styling and rebuilds the rows of mLlInfo through the matching init
 * method. A menu label slides and fades the six stage buttons in or out. Shared state is the
 * loaded entity, the currently selected button and the menu's open flag.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.activity.TraceabilityScanActivity;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityInfoEntity;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityScanEntity;
import com.biz.sjf.shuijingfangdms.event.ScanEvent;
import com.biz.sjf.shuijingfangdms.holder.TwoTextViewHolder;
import com.biz.sjf.shuijingfangdms.viewmodel.TraceabilityInfoViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.RxUtil;

import org.greenrobot.eventbus.EventBus;

public class TraceabilityScanRecordFragment extends BaseLiveDataFragment<TraceabilityInfoViewModel> {
    private LinearLayout mLlInfo;
    private RadioButton mRbWarehousing;
    private RadioButton mRbSaleOut;
    private RadioButton mRbSD;
    private RadioButton mRbT1;
    private TextView mTvBatchContent;
    private TextView mTvBoxCodeContent;
    private TextView mTvAddressContent;
    private TextView mTvGoodsNameContent;
    private TextView mTvThisCodeContent;
    private RadioButton mRbT2;
    private RadioButton mRbStoreSale;
    private TextView mTvMenu;
    /**
     * Starts true, so the buttons count as shown at first and the first tap on the menu label runs
     * the closing animations.
     */
    private boolean isOpenMenu = true;
    /**
     * The stage button currently shown as selected. initData sets it to the warehousing button,
     * and each stage click restyles it back to unselected before replacing it.
     */
    private RadioButton mRbTransformation;
    /**
     * Only its logId is read, to request the detail. It is null-checked before use because the
     * extra may be absent.
     */
    private TraceabilityScanEntity mScanEntity;
    /**
     * Set only by the LiveData observer. initData and every stage renderer read it, including for
     * the permission rows, so they must not run before the first emission.
     */
    private TraceabilityInfoEntity entity;
    private TextView mTvAddressResult;
    private TextView mTvInfoTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onViewCreated, so mViewModel is ready by the time the request below
        // uses it.
        initViewModel(TraceabilityInfoViewModel.class);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_traceability_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.traceability_info_title);

        // Adds a single always-visible home action to the toolbar.
        mToolbar.getMenu().add(R.string.main_home)
                .setIcon(R.drawable.main_home_icon_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The listener does not check which item was clicked, so any item on this toolbar opens
        // MainActivity and closes this screen.
        mToolbar.setOnMenuItemClickListener(item -> {
            IntentBuilder.Builder().setClass(getActivity(), MainActivity.class).startActivity();
            finish();
            return false;
        });

        // Views are looked up and click streams bound before the intent check, so they exist even
        // on the early-return path.
        initView();
        // Read from the host activity's intent, not from fragment arguments. When the extra is
        // missing, the screen finishes and returns before any request or observer is set up.
        mScanEntity = getActivity().getIntent().getParcelableExtra("KEY_DATA");
        if (mScanEntity == null) {
            finish();
            return;
        }


        // The spinner stays visible until the observer receives a value.
        setProgressVisible(true);
        mViewModel.getTraceabilityScanHistoryDetail(mScanEntity.logId);
        // The request is issued before observing. LiveData hands its latest value to a newly
        // active observer, so a result that arrives early is still delivered. Each emission
        // replaces entity and reruns initData, which resets the selection to warehousing.
        mViewModel.getHistoryDetail().observe(this, infoEntity -> {
            entity = infoEntity;
            setProgressVisible(false);
            initData();
        });

    }

    private void initView() {
        mTvGoodsNameContent = findViewById(R.id.tvGoodsNameContent);
        mTvThisCodeContent = findViewById(R.id.tvThisCodeContent);
        mTvBoxCodeContent = findViewById(R.id.tvBoxCodeContent);
        mTvBatchContent = findViewById(R.id.tvBatchContent);
        mTvAddressContent = findViewById(R.id.tvAddressContent);
        mTvAddressResult = findViewById(R.id.tvAddressResult);
        mTvInfoTitle = findViewById(R.id.tvInfoTitle);
        mLlInfo = findViewById(R.id.llInfo);
        mRbWarehousing = findViewById(R.id.rbWarehousing);
        mRbSaleOut = findViewById(R.id.rbSaleOut);
        mRbSD = findViewById(R.id.rbSD);
        mRbT1 = findViewById(R.id.rbT1);
        mRbT2 = findViewById(R.id.rbT2);
        mRbStoreSale = findViewById(R.id.rbStoreSale);
        mTvMenu = findViewById(R.id.tvMenu);


        // The scan icon opens the scan activity, posts a ScanEvent on the default EventBus, and
        // then finishes this screen.
        RxUtil.click(findViewById(R.id.imgScan))
                .subscribe((o) -> {
                    IntentBuilder.Builder().setClass(getActivity(), TraceabilityScanActivity.class).startActivity();
                    EventBus.getDefault().post(new ScanEvent());
                    finish();
                });

        RxUtil.click(mTvMenu)
                .subscribe((o) -> {
                    // Opening gives each button a different starting offset, from 600 for
                    // warehousing down to 100 for store sale. All six slide back to their laid-out
                    // position over the same 300 ms, so the ones that start farther out move
                    // faster.
                    if (!isOpenMenu) {
                        openAnimator(mRbWarehousing, 600.f);
                        openAnimator(mRbSaleOut, 500.f);
                        openAnimator(mRbSD, 400.f);
                        openAnimator(mRbT1, 300.f);
                        openAnimator(mRbT2, 200.f);
                        openAnimator(mRbStoreSale, 100.f);
                        isOpenMenu = true;
                    } else {
                        endAnimator(mRbWarehousing, 1500.f);
                        endAnimator(mRbSaleOut, 1500.f);
                        endAnimator(mRbSD, 1500.f);
                        endAnimator(mRbT1, 1500.f);
                        endAnimator(mRbT2, 1500.f);
                        endAnimator(mRbStoreSale, 1500.f);
                        isOpenMenu = false;
                    }
                });


    }

    private void initData() {
        // The address line joins a fixed prefix with a true or false status label, chosen by
        // isAreastatus.
        mTvAddressResult.setText(getString(R.string.traceability_info_address_result) + getString(entity.isAreastatus() ? R.string.traceability_info_address_status_true : R.string.traceability_info_address_status_false));
        mTvGoodsNameContent.setText(entity.getProductName());
        mTvThisCodeContent.setText(entity.getCode());
        mTvBoxCodeContent.setText(entity.getBelone_code());
        mTvAddressContent.setText(entity.getAddress());


        // A detail with no warehousing stage gets an empty InBean, so initIn and the warehousing
        // listener always have a non-null object.
        if (entity.getIn() == null) {
            entity.setIn(new TraceabilityInfoEntity.InBean());
        }
        initIn(entity.getIn());
        // initRbListener first applies the unselected red style. The next three lines must come
        // after it so that warehousing ends up shown as selected: disabled, white text and the
        // "yes" background.
        initRbListener(mRbWarehousing, entity.getIn());
        mRbWarehousing.setEnabled(false);
        mRbWarehousing.setTextColor(getResources().getColor(R.color.color_white));
        mRbWarehousing.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_yes));
        // Records warehousing as the selection, so the first click on another stage restores its
        // enabled, unselected look.
        mRbTransformation = mRbWarehousing;


        // Stages missing from the detail get no listener, so tapping their buttons never changes
        // the panel.
        if (entity.getWarehouseout() != null) {
            initRbListener(mRbSaleOut, entity.getWarehouseout());
        }

        if (entity.getSdout() != null) {
            initRbListener(mRbSD, entity.getSdout());
            // Type is written after the listener is attached. That works because it is only read
            // on click, and this runs before any click. The SD, T1 and T2 object types pick their
            // labels in initOutBean for the one shared OutBean class.
            entity.getSdout().setType(Config.OBJ_TYPE_SD);
        }
        // Tagged with its type for the same reason as the SD stage above.
        if (entity.getT1out() != null) {
            initRbListener(mRbT1, entity.getT1out());
            entity.getT1out().setType(Config.OBJ_TYPE_T1);
        }
        if (entity.getT2out() != null) {
            initRbListener(mRbT2, entity.getT2out());
            entity.getT2out().setType(Config.OBJ_TYPE_T2);
        }
        // The terminal stage needs no type tag because it has its own bean class.
        if (entity.getTerminal() != null) {
            initRbListener(mRbStoreSale, entity.getTerminal());
        }

    }

    /**
     * 状态切换逻辑
     * 这里通过数据的类型来区分功能
     *
     * @param stageBean   不同类型的数据
     */
    private void initRbListener(RadioButton radioButton, Object stageBean) {
        // Every stage with data starts in the unselected style. Buttons without data keep their
        // layout styling.
        radioButton.setTextColor(getResources().getColor(R.color.color_common_red));
        radioButton.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_not));
        // A RadioButton is checked by its own click before this listener runs, so a plain tap
        // passes the isChecked test.
        radioButton.setOnClickListener((v) -> {
            if (radioButton.isChecked()) {
                // The previous selection is re-enabled and styled as unselected. The tapped button
                // is disabled, so tapping it again cannot rebuild the same panel.
                mRbTransformation.setEnabled(true);
                mRbTransformation.setTextColor(getResources().getColor(R.color.color_common_red));
                mRbTransformation.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_not));
                radioButton.setEnabled(false);
                radioButton.setTextColor(getResources().getColor(R.color.color_white));
                radioButton.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_yes));
                mRbTransformation = radioButton;
                // The panel to build is picked from the runtime class of the bean passed in at
                // setup. A bean of any other class still moves the styling but leaves the panel
                // unchanged.
                if (stageBean instanceof TraceabilityInfoEntity.InBean) {
                    initIn((TraceabilityInfoEntity.InBean) stageBean);
                } else if (stageBean instanceof TraceabilityInfoEntity.WarehouseoutBean) {
                    initWarehouseout((TraceabilityInfoEntity.WarehouseoutBean) stageBean);
                } else if (stageBean instanceof TraceabilityInfoEntity.OutBean) {
                    initOutBean((TraceabilityInfoEntity.OutBean) stageBean);
                } else if (stageBean instanceof TraceabilityInfoEntity.TerminalBean) {
                    initTerminalBean((TraceabilityInfoEntity.TerminalBean) stageBean);
                }
            }
        });

    }

    /**
     * 仓库入库
     */
    private void initIn(TraceabilityInfoEntity.InBean bean) {
        //标题
        mTvInfoTitle.setText(R.string.traceability_info_warehousing);
        // Existing rows are removed first, so the panel holds only the rows for this stage.
        mLlInfo.removeAllViews();
        // The header batch field is written only here. While another stage is shown, it keeps the
        // warehousing batch.
        mTvBatchContent.setText(bean.getProductBatch());
        //商品名称
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_product_name), entity.getProductName())
                .setTextColor(getColor(R.color.color_333333));
        //批次
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_batch), bean.getProductBatch())
                .setTextColor(getColor(R.color.color_333333));
        //入库时间
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sjf_warehousing_time), bean.getInTime())
                .setTextColor(getColor(R.color.color_333333));
        //入库单号
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_warehousing_num), bean.getCode())
                .setTextColor(getColor(R.color.color_333333));
        // With permission, a green true label is shown. Without it, a red false label is shown
        // with the entity's status message appended. Only this method and the full branch of
        // initWarehouseout append that message.
        if (entity.isPowerstatus()) {
            //权限
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true))
                    .setTextColor(getColor(R.color.color_04C204));
        } else {
            //权限
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false) + entity.getStatusMsg())
                    .setTextColor(getColor(R.color.color_common_red));
        }

    }


    /**
     * 仓库出库
     */
    private void initWarehouseout(TraceabilityInfoEntity.WarehouseoutBean bean) {
        //标题
        mTvInfoTitle.setText(R.string.traceability_info_sale_out);
        // Clears the rows left by the previous stage before adding this stage's rows.
        mLlInfo.removeAllViews();
        // A non-empty sale area produces just two rows: the area, and a red false permission row
        // that ignores isPowerstatus.
        if (!TextUtils.isEmpty(bean.getSaleArea())) {
            //区域
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sale_region), bean.getSaleArea())
                    .setTextColor(getColor(R.color.color_333333));
            //权限
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false))
                    .setTextColor(getColor(R.color.color_common_red));
        } else {
            //客户名称
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_customer_name), bean.getSdName())
                    .setTextColor(getColor(entity.isPowerstatus() ? R.color.color_333333 : R.color.color_common_red));
            //区域
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sale_region), bean.getArea())
                    .setTextColor(getColor(entity.isPowerstatus() ? R.color.color_333333 : R.color.color_common_red));
            //出库时间
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sjf_out_time), bean.getCreateTime())
                    .setTextColor(getColor(R.color.color_333333));
            //出库单号
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_num), bean.getCode())
                    .setTextColor(getColor(R.color.color_333333));
            // Same permission row as in initIn, placed after the customer, area, time and
            // order-number rows. Those first two rows turn red when isPowerstatus is false.
            if (entity.isPowerstatus()) {
                //权限
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true))
                        .setTextColor(getColor(R.color.color_04C204));
            } else {
                //权限
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false) + entity.getStatusMsg())
                        .setTextColor(getColor(R.color.color_common_red));
            }

        }

    }

    /**
     * SD T1 T2 出库
     */
    private void initOutBean(TraceabilityInfoEntity.OutBean bean) {
        // Clears the panel before the type-specific rows below are added to it.
        mLlInfo.removeAllViews();
        // A type other than SD, T1 or T2 sets no title, so the previous stage's title stays. The
        // order-number and permission rows below are still added.
        switch (bean.getType()) {
            // The three cases add the same four rows in the same order: customer, send code, send
            // name and out time. They differ only in the title and the label strings for each
            // stage.
            case Config.OBJ_TYPE_SD:
                //标题
                mTvInfoTitle.setText(R.string.traceability_info_SD);
                //客户名称
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_customer_name), bean.receivingName)
                        .setTextColor(getColor(R.color.color_333333));
                //出库单号
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_code), bean.getSendCode())
                        .setTextColor(getColor(R.color.color_333333));
                //出库名称
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_name), bean.sendName)
                        .setTextColor(getColor(R.color.color_333333));
                //出库日期
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_out_time), bean.getOutTime())
                        .setTextColor(getColor(R.color.color_333333));
                break;
            // Reached for the T1 stage, which initData tags with OBJ_TYPE_T1.
            case Config.OBJ_TYPE_T1:
                //标题
                mTvInfoTitle.setText(R.string.traceability_info_T1);
                //客户名称
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_customer_name), bean.receivingName)
                        .setTextColor(getColor(R.color.color_333333));
                //出库单号
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t1_code), bean.getSendCode())
                        .setTextColor(getColor(R.color.color_333333));
                //出库名称
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t1_name), bean.sendName)
                        .setTextColor(getColor(R.color.color_333333));
                //出库日期
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t1_out_time), bean.getOutTime())
                        .setTextColor(getColor(R.color.color_333333));
                break;
            // Reached for the T2 stage, which initData tags with OBJ_TYPE_T2.
            case Config.OBJ_TYPE_T2:
                //标题
                mTvInfoTitle.setText(R.string.traceability_info_T2);
                //客户名称
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_customer_name), bean.receivingName)
                        .setTextColor(getColor(R.color.color_333333));
                //出库单号
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t2_code), bean.getSendCode())
                        .setTextColor(getColor(R.color.color_333333));
                //出库名称
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t2_name), bean.sendName)
                        .setTextColor(getColor(R.color.color_333333));
                //出库日期
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t2_out_time), bean.getOutTime())
                        .setTextColor(getColor(R.color.color_333333));
                break;
            // Any other type adds no rows here, and the title keeps its previous text.
            default:
                break;
        }
        //出库单号
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_out_num), bean.getCode())
                .setTextColor(getColor(R.color.color_333333));

        // Unlike initIn, the false label here has no status message appended.
        if (entity.isPowerstatus()) {
            //权限
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true))
                    .setTextColor(getColor(R.color.color_04C204));
        } else {
            //权限
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false))
                    .setTextColor(getColor(R.color.color_common_red));
        }
    }

    /**
     * 店铺销售
     */
    private void initTerminalBean(TraceabilityInfoEntity.TerminalBean bean) {
        //标题
        mTvInfoTitle.setText(R.string.traceability_info_store_sale);
        // Clears the rows of the previous stage before building the store-sale rows.
        mLlInfo.removeAllViews();
        //店铺编号
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_store_num), bean.getTerminalCode())
                .setTextColor(getColor(R.color.color_333333));
        //店铺名称
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_store_name), bean.getReceivingNmae())
                .setTextColor(getColor(R.color.color_333333));
        //店铺出库日期
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_store_out_time), bean.getOutTime())
                .setTextColor(getColor(R.color.color_333333));
        //出库单号
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_out_num), bean.getCode())
                .setTextColor(getColor(R.color.color_333333));
        // Chooses between a green true permission row and a red false one, with no status message
        // appended.
        if (entity.isPowerstatus()) {
            //权限
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true))
                    .setTextColor(getColor(R.color.color_04C204));
        } else {
            //权限
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false))
                    .setTextColor(getColor(R.color.color_common_red));
        }
    }

    /**
     * Location is the horizontal offset, in pixels, that the view starts from. It fades from 0 to
     * 1 while sliding from that offset back to 0, and both parts last 300 ms.
     */
    private void openAnimator(View view, float location) {
        AnimatorSet animatorSet = new AnimatorSet();
        //透明度从 0 渐变到 1
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alphaAnimator.setDuration(300);
        // The alpha animator is started here, and then started again with the set below, which
        // plays both parts together.
        alphaAnimator.start();
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", location, 0f);
        translationXAnimator.setDuration(300);
        //组合动画
        animatorSet.playTogether(alphaAnimator, translationXAnimator);
        animatorSet.start();


    }

    /**
     * Mirrors openAnimator: it fades from 1 to 0 while sliding from 0 out to location. The menu
     * passes 1500 for every button, so all six end at the same offset.
     */
    private void endAnimator(View view, float location) {
        AnimatorSet animatorSet = new AnimatorSet();
        //透明度从 1 渐变到 0
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alphaAnimator.setDuration(300);
        // As in openAnimator, the alpha animator starts here and again when the set starts.
        alphaAnimator.start();
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", 0f, location);
        translationXAnimator.setDuration(300);
        //组合动画
        animatorSet.playTogether(alphaAnimator, translationXAnimator);
        animatorSet.start();
    }
}
