/*
 * Shows the traceability result for one scanned code: a header with product, code, box code,
 * address and an area check, plus a row of stage buttons (inbound, sale out, SD, T1, T2, store
 * sale) that switch which stage's details fill mLlInfo. The entity comes from the sticky
 * TraceabilityInfoEvent handler and must be set by the time onViewCreated runs, or the screen
 * finishes. initData first renders the inbound stage, then fires five view-model requests. Each
 * successful response stores its bean in the shared entity and arms the matching button through
 * initRbListener. mRbTransformation always points at the button currently shown as selected, so
 * each click can restyle the old and new buttons as a pair.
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
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityInfoEntity;
import com.biz.sjf.shuijingfangdms.event.TraceabilityInfoEvent;
import com.biz.sjf.shuijingfangdms.holder.TwoTextViewHolder;
import com.biz.sjf.shuijingfangdms.viewmodel.TraceabilityInfoViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.RxUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 扫码溯源界面
 */
public class TraceabilityInfoFragment extends BaseLiveDataFragment<TraceabilityInfoViewModel> {
    //商品名称
    private TextView mTvGoodsNameContent;
    //溯源码
    private TextView mTvThisCodeContent;
    //箱码
    private TextView mTvBoxCodeContent;
    //批次
    private TextView mTvBatchContent;
    //溯源地址
    private TextView mTvAddressContent;
    //真假
    private TextView mTvAddressResult;
    //各个信息的标题
    private TextView mTvInfoTitle;
    //信息容器
    private LinearLayout mLlInfo;
    //菜单控制
    private RadioButton mRbWarehousing;
    private RadioButton mRbSaleOut;
    private RadioButton mRbSD;
    private RadioButton mRbT1;
    private RadioButton mRbT2;
    private RadioButton mRbStoreSale;
    //记录转化的菜单
    private RadioButton mRbTransformation;
    //菜单展开/收起
    private TextView mTvMenu;

    /**
     * Shared by every renderer. It is replaced only by the sticky event, and stage beans are
     * written into it as each response arrives.
     */
    private TraceabilityInfoEntity entity;

    //是否展开菜单
    private boolean isOpenMenu = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is created at attach time, before onViewCreated, so mViewModel is usable
        // when initData fires its requests.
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
        // Adds an always-visible home action. Tapping it starts MainActivity and then finishes
        // this screen.
        mToolbar.getMenu().add(R.string.main_home).setIcon(R.drawable.main_home_icon_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setOnMenuItemClickListener(item -> {
            IntentBuilder.Builder().setClass(getActivity(), MainActivity.class).startActivity();
            finish();
            return false;
        });
        initView();
        // A null entity means no usable sticky event has reached this fragment. Nothing can be
        // shown, so the screen closes instead of calling initData.
        if (entity != null) {
            initData();
        } else {
            finish();
        }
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
        // The scan icon only closes this screen. It does not start a scan itself.
        RxUtil.click(findViewById(R.id.imgScan)).subscribe(o -> {
            finish();
        });
        RxUtil.click(mTvMenu).subscribe(o -> {
            // Opening staggers the slide distance, 600 px for the first button down to 100 px for
            // the last, all within 300 ms. The buttons further along start closer and settle with
            // less travel. Closing sends all six out to the same 1500 px offset while fading.
            if (!isOpenMenu) {
                openAnimator(mRbWarehousing, 600);
                openAnimator(mRbSaleOut, 500);
                openAnimator(mRbSD, 400);
                openAnimator(mRbT1, 300);
                openAnimator(mRbT2, 200);
                openAnimator(mRbStoreSale, 100);
                isOpenMenu = true;
            } else {
                endAnimator(mRbWarehousing, 1500);
                endAnimator(mRbSaleOut, 1500);
                endAnimator(mRbSD, 1500);
                endAnimator(mRbT1, 1500);
                endAnimator(mRbT2, 1500);
                endAnimator(mRbStoreSale, 1500);
                isOpenMenu = false;
            }

        });

    }

    private void initData() {
        // The result label is the fixed prefix plus the true or false text chosen by isAreastatus.
        mTvAddressResult.setText(getString(R.string.traceability_info_address_result) +
                (entity.isAreastatus() ? getString(R.string.traceability_info_address_status_true) : getString(R.string.traceability_info_address_status_false)));
        mTvGoodsNameContent.setText(entity.getProductName());
        mTvThisCodeContent.setText(entity.getInputCode());
        mTvBoxCodeContent.setText(entity.getBelone_code());
        mTvAddressContent.setText(entity.getAddress());
        // A missing inbound stage is replaced with an empty InBean and stored back in the entity.
        // initIn and the warehousing listener then never receive null.
        if (entity.getIn() == null) {
            entity.setIn(new TraceabilityInfoEntity.InBean());
        }
        initIn(entity.getIn());

        // initRbListener first applies the unselected style. The three lines after it override
        // that to the selected style and disable the button, so inbound starts as the current
        // selection.
        initRbListener(mRbWarehousing, entity.getIn());
        mRbWarehousing.setEnabled(false);
        mRbWarehousing.setTextColor(getResources().getColor(R.color.color_white));
        mRbWarehousing.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_yes));
        // The first selection is recorded here, before any response can arm another button. Every
        // later click needs a non-null previous selection to restyle.
        mRbTransformation = mRbWarehousing;

        //销售出库
        mViewModel.getTraceabilityWarehouseout(entity.getBarCode(), entity.getAddress(), entity.getAddressCity(), entity.getLogId());
        mViewModel.getTraceabilityWarehouseoutEntity().observe(this, json -> {
            if (json.isOk() && json.data != null) {
                entity.setWarehouseout(json.data);
                initRbListener(mRbSaleOut, entity.getWarehouseout());
            }
        });
        //SD
        mViewModel.getTraceabilitySD(entity.getBarCode(), entity.getAddress(), entity.getAddressCity(), entity.getLogId());
        mViewModel.getTraceabilitySDEntity().observe(this, json -> {
            if (json.isOk() && json.data != null) {
                entity.setSdout(json.data);
                initRbListener(mRbSD, entity.getSdout());
                // The type is set after the listener is attached. That is fine because initOutBean
                // reads it only on click. SD, T1 and T2 share OutBean, and its object type picks
                // the title and labels.
                entity.getSdout().setType(Config.OBJ_TYPE_SD);
            }
        });

        //T1
        mViewModel.getTraceabilityT1(entity.getBarCode(), entity.getAddress(), entity.getAddressCity(), entity.getLogId());
        // T1 is tagged in the same way as SD, so initOutBean labels its rows as T1.
        mViewModel.getTraceabilityT1Entity().observe(this, json -> {
            if (json.isOk() && json.data != null) {
                entity.setT1out(json.data);
                initRbListener(mRbT1, entity.getT1out());
                entity.getT1out().setType(Config.OBJ_TYPE_T1);
            }
        });

        //T2
        mViewModel.getTraceabilityT2(entity.getBarCode(), entity.getAddress(), entity.getAddressCity(), entity.getLogId());
        // T1 and T2 share this pattern: store the bean, arm the button, then tag the type.
        mViewModel.getTraceabilityT2Entity().observe(this, json -> {
            if (json.isOk() && json.data != null) {
                entity.setT2out(json.data);
                initRbListener(mRbT2, entity.getT2out());
                entity.getT2out().setType(Config.OBJ_TYPE_T2);
            }
        });

        //终端销售
        mViewModel.getTraceabilityTerminal(entity.getBarCode(), entity.getAddress(), entity.getAddressCity(), entity.getLogId());
        // The store-sale stage uses its own TerminalBean, so it needs no type tag.
        mViewModel.getTraceabilityTerminalEntity().observe(this, json -> {
            if (json.isOk() && json.data != null) {
                entity.setTerminal(json.data);
                initRbListener(mRbStoreSale, entity.getTerminal());
            }
        });
    }

    /**
     * 初始化点击条件
     */
    private void initRbListener(RadioButton radioButton, Object stageBean) {
        // Arming a button gives it the selectable look, red text on the "not" background, which
        // shows that data exists for that stage.
        radioButton.setTextColor(getResources().getColor(R.color.color_common_red));
        radioButton.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_not));
        radioButton.setOnClickListener(view -> {
            // The body runs only when the click left the button checked. The previously selected
            // button is re-enabled with the unselected style, and this one is disabled with the
            // selected style, so the shown selection cannot be clicked again.
            if (radioButton.isChecked()) {
                mRbTransformation.setEnabled(true);
                mRbTransformation.setTextColor(getResources().getColor(R.color.color_common_red));
                mRbTransformation.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_not));
                radioButton.setEnabled(false);
                radioButton.setTextColor(getResources().getColor(R.color.color_white));
                radioButton.setBackground(getResources().getDrawable(R.drawable.home_traceability_menu_bg_yes));
                mRbTransformation = radioButton;
                // Rendering is chosen by the bean's runtime type. A bean matching none of the four
                // types, including null, changes only the button styles and leaves mLlInfo as it
                // was.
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
     * 入库信息
     */
    private void initIn(TraceabilityInfoEntity.InBean inBean) {
        // Clears the container and rebuilds it with five rows. It also updates the batch field in
        // the header, so the header batch always reflects the inbound bean.
        mTvInfoTitle.setText(R.string.traceability_info_warehousing);
        mLlInfo.removeAllViews();
        mTvBatchContent.setText(inBean.getProductBatch());
        // The product name comes from the top-level entity, not from the inbound bean.
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_product_name), entity.getProductName()).setTextColor(getColor(R.color.color_333333));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_batch), inBean.getProductBatch()).setTextColor(getColor(R.color.color_333333));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sjf_warehousing_time), inBean.getInTime()).setTextColor(getColor(R.color.color_333333));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_warehousing_num), inBean.getCode()).setTextColor(getColor(R.color.color_333333));

        // The jurisdiction row is green when powerstatus is true. Otherwise it is red, with the
        // false label followed by the entity's statusMsg.
        if (entity.isPowerstatus()) {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true)).setTextColor(getColor(R.color.color_04C204));
        } else {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false) + entity.getStatusMsg()).setTextColor(getColor(R.color.color_common_red));
        }
    }

    private void initWarehouseout(TraceabilityInfoEntity.WarehouseoutBean warehouseoutBean) {
        mTvInfoTitle.setText(R.string.traceability_info_sale_out);
        mLlInfo.removeAllViews();
        // A non-empty saleArea cuts the stage short to two rows: the region, and a red "false"
        // jurisdiction row that ignores powerstatus. Example: saleArea "X" shows only those two
        // rows and returns.
        if (!TextUtils.isEmpty(warehouseoutBean.getSaleArea())) {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sale_region), warehouseoutBean.getSaleArea()).setTextColor(getColor(R.color.color_333333));
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false)).setTextColor(getColor(R.color.color_common_red));
            return;
        }
        // When powerstatus is false, the customer name and region rows turn red. The time and code
        // rows stay in the normal colour either way.
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_customer_name), warehouseoutBean.getSdName()).setTextColor(getColor(entity.isPowerstatus() ? R.color.color_333333 : R.color.color_common_red));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sale_region), warehouseoutBean.getArea()).setTextColor(getColor(entity.isPowerstatus() ? R.color.color_333333 : R.color.color_common_red));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sjf_out_time), warehouseoutBean.getCreateTime()).setTextColor(getColor(R.color.color_333333));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_num), warehouseoutBean.getCode()).setTextColor(getColor(R.color.color_333333));
        if (entity.isPowerstatus()) {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true)).setTextColor(getColor(R.color.color_04C204));
        } else {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false) + entity.getStatusMsg()).setTextColor(getColor(R.color.color_common_red));
        }
    }

    /**
     * The customer-name row is always first, whatever the type. The code and name rows then vary
     * with the type tag set by the observers.
     */
    private void initOutBean(TraceabilityInfoEntity.OutBean outBean) {
        mLlInfo.removeAllViews();
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_customer_name), outBean.getReceivingNmae()).setTextColor(getColor(R.color.color_333333));
        // The type picks the title and the labels. A type other than SD, T1 or T2 falls to
        // default. That leaves three rows (customer name, out number, jurisdiction) and does not
        // change the title, so the previous stage's title stays.
        switch (outBean.getType()) {
            case Config.OBJ_TYPE_SD:
                mTvInfoTitle.setText(R.string.traceability_info_SD);
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_code), outBean.getSendCode()).setTextColor(getColor(R.color.color_333333));
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_name), outBean.getSnedName()).setTextColor(getColor(R.color.color_333333));
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_sd_out_time), outBean.getOutTime()).setTextColor(getColor(R.color.color_333333));
                break;
            case Config.OBJ_TYPE_T1:
                mTvInfoTitle.setText(R.string.traceability_info_T1);
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t1_code), outBean.getSendCode()).setTextColor(getColor(R.color.color_333333));
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t1_name), outBean.getSnedName()).setTextColor(getColor(R.color.color_333333));
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t1_out_time), outBean.getOutTime()).setTextColor(getColor(R.color.color_333333));
                break;
            case Config.OBJ_TYPE_T2:
                mTvInfoTitle.setText(R.string.traceability_info_T2);
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t2_code), outBean.getSendCode()).setTextColor(getColor(R.color.color_333333));
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t2_name), outBean.getSnedName()).setTextColor(getColor(R.color.color_333333));
                TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_t2_out_time), outBean.getOutTime()).setTextColor(getColor(R.color.color_333333));
                break;
            default:
                break;
        }
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_out_num), outBean.getCode()).setTextColor(getColor(R.color.color_333333));

        // Unlike the inbound and sale-out stages, the false jurisdiction text here has no
        // statusMsg appended.
        if (entity.isPowerstatus()) {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true)).setTextColor(getColor(R.color.color_04C204));
        } else {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false)).setTextColor(getColor(R.color.color_common_red));
        }
    }

    private void initTerminalBean(TraceabilityInfoEntity.TerminalBean terminalBean) {
        // The store stage always shows four fixed rows plus the jurisdiction row, with no type
        // switch.
        mTvInfoTitle.setText(R.string.traceability_info_store_sale);
        mLlInfo.removeAllViews();
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_store_num), terminalBean.getTerminalCode()).setTextColor(getColor(R.color.color_333333));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_store_name), terminalBean.getReceivingNmae()).setTextColor(getColor(R.color.color_333333));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_store_out_time), terminalBean.getOutTime()).setTextColor(getColor(R.color.color_333333));
        TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_out_num), terminalBean.getCode()).setTextColor(getColor(R.color.color_333333));

        // This uses the same powerstatus rule as the out stages: green true text, or red false
        // text without statusMsg.
        if (entity.isPowerstatus()) {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_true)).setTextColor(getColor(R.color.color_04C204));
        } else {
            TwoTextViewHolder.createViewHolder(getContext(), mLlInfo, getString(R.string.traceability_info_jurisdiction), getString(R.string.traceability_info_address_status_false)).setTextColor(getColor(R.color.color_common_red));
        }
    }

    /**
     * menu打开动画
     */
    private void openAnimator(View menu, float value) {
        // Fades the view from 0 to 1 while sliding it from value pixels right of its layout
        // position back to 0, both over 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(menu, "alpha", 0, 1);
        alpha.setDuration(300);
        alpha.start();

        ObjectAnimator translationX = ObjectAnimator.ofFloat(menu, "translationX", value, 0);
        translationX.setDuration(300);
        animatorSet.playTogether(alpha, translationX);
        animatorSet.start();
    }


    /**
     * menu关闭动画
     */
    private void endAnimator(View menu, float value) {
        // This is the reverse of the opening animation. The view fades from 1 to 0 while moving
        // from its layout position to value pixels right.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(menu, "alpha", 1, 0);
        alpha.setDuration(300);
        alpha.start();

        ObjectAnimator translationX = ObjectAnimator.ofFloat(menu, "translationX", 0, value);
        translationX.setDuration(300);
        animatorSet.playTogether(alpha, translationX);
        animatorSet.start();
    }

    /**
     * As a sticky subscriber, this receives the last posted TraceabilityInfoEvent even if it was
     * posted before registration. A null event or an event without an entity closes the screen.
     */
    @Subscribe(sticky = true)
    public void onMessageEvent(TraceabilityInfoEvent event) {
        if (event != null && event.getTraceabilityInfoEntity() != null) {
            entity = event.getTraceabilityInfoEntity();
        } else {
            finish();
        }
    }
}
