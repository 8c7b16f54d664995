/*
 * Lets the user type box and case counts for a list of products at one agent code, then submits
 * them with the device address. The product list arrives through the sticky SelectCheckGoodsEvent
 * into checkGoodsEntityList, and that same list object is what the adapter shows and the text
 * watchers edit. Each edit is saved as JSON in the NUM_CHECK_INVENTORY_SP_NAME store under
 * agentCode_productCode. Submitting checks for blank counts and a known address, then shows two
 * confirmation dialogs, or three when some rows are all zero. Leaving through submit or the
 * toolbar discard clears the whole store; single rows are removed only after the server unlocks
 * them.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.location.Attendance;
import com.biz.location.BDLocationHelper;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.CheckGoodsEntity;
import com.biz.sjf.shuijingfangdms.event.RemoveSalePorductEvent;
import com.biz.sjf.shuijingfangdms.event.SelectCheckGoodsEvent;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.CheckGoodsViewModl;
import com.biz.util.DialogUtil;
import com.biz.util.GsonUtil;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.blankj.utilcode.util.SPUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 数字盘点
 */
public class CheckInventoryOfNumberFragment extends BaseListFragment<CheckGoodsViewModl> {
    /**
     * 盘点商品数据
     */
    List<CheckGoodsEntity> checkGoodsEntityList = Lists.newArrayList();
    /**
     * 门店编号
     */
    String agentCode;
    /**
     * 位置
     */
    private String address;
    /**
     * 位置帮助类
     */
    BDLocationHelper locationHelper;
    /**
     * 定位数据
     */
    Attendance attendance;
    /**
     * 箱数
     */
    private String boxNum;
    /**
     * 盒数
     */
    private String caseNum;

    /**
     * Adapter position of the row whose unlock request is pending, or -1 when none. The delete
     * dialog sets it and the unlock observer reads it and resets it.
     */
    private int currentDeletePosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binds mViewModel to CheckGoodsViewModl; every server call in this fragment goes through
        // it.
        initViewModel(CheckGoodsViewModl.class);
    }


    @Override
    protected void onToolbarRightClicked() {
        // The cancel button does nothing. The confirm button calls removeSalePorduct, and its
        // callback clears the stored drafts, posts RemoveSalePorductEvent and closes the screen.
        DialogUtil.createDialogView(getBaseActivity(), "你将放弃本次盘库，系统将删除盘库数据",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, "取消", (dialog, which) -> {
                    setProgressVisible(true);
                    mViewModel.removeSalePorduct(agentCode, success -> {
                        setProgressVisible(false);
                        // clear() empties the whole named store, so drafts for every agent code
                        // are dropped, not only those under this agentCode.
                        SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").clear();
                        EventBus.getDefault().post(new RemoveSalePorductEvent());
                        finish();
                    });
                }, "确定");
    }

    @Override
    protected void initView() {
        setTitle(R.string.inventory_check_number_check);
        // agentCode is the prefix of every stored draft key and is sent with the discard and
        // submit requests.
        agentCode = getIntent().getStringExtra("KEY_CODE");
        // Only small-shop (XS) users get the toolbar delete action.
        if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
            setToolbarRightText("删除");
        }
        // Rows come only from the sticky event, so pull-to-refresh and load-more stay off.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        addItemDecorationLine(mRecyclerView);
        // On a true result, the draft and row at currentDeletePosition are removed and the screen
        // closes once no rows are left. On false, only the progress is hidden.
        mViewModel.getUnLockProductSuccess().observe(this, isRemove -> {
            setProgressVisible(false);
            if (isRemove) {
                if (currentDeletePosition > -1) {
                    CheckGoodsEntity checkGoodsEntity = (CheckGoodsEntity) mAdapter.getItem(currentDeletePosition);
                    // Key example: agent "A01" and product "P9" give "A01_P9", which is the same
                    // key the text watchers write.
                    SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").remove(agentCode + "_" + checkGoodsEntity.getProductCode());
                    mAdapter.remove(currentDeletePosition);
                    currentDeletePosition = -1;
                }
                if (Lists.isEmpty(mAdapter.getData())) {
                    finish();
                }
            }
        });
        // The bind writes an empty string when a count is blank, so a reused row never shows the
        // previous product's numbers. boxNum and caseNum are overwritten on every bind and hold no
        // lasting state.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<CheckGoodsEntity>(R.layout.home_check_inventory_goods_item, (holder, entity) -> {
            holder.setText(R.id.tvGoodsName, entity.getProductName());//商品名称
            /**箱数和盒数*/
            boxNum = entity.getBoxNum();
            caseNum = entity.getCaseNum();
            if (!TextUtils.isEmpty(boxNum)) {
                holder.setText(R.id.etBoxX, boxNum);
            } else {
                holder.setText(R.id.etBoxX, "");
            }
            if (!TextUtils.isEmpty(caseNum)) {
                holder.setText(R.id.etBoxH, caseNum);
            } else {
                holder.setText(R.id.etBoxH, "");
            }
            //删除
            holder.getView(R.id.tvGoodsName).setOnClickListener(view -> {
                // Confirming does not remove the row here. It records the position and asks the
                // server to unlock the product, and the unlock observer removes the row on
                // success.
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_delete), getString(R.string.inventory_check_delete_contrnt), o -> {
                }, o -> {
                    // This position is read back later by the getUnLockProductSuccess observer.
                    currentDeletePosition = holder.getPosition();
                    setProgressVisible(true);
                    mViewModel.unLockProduct(entity.getProductCode());
                });
            });
            //箱数
            ((TextView) holder.getView(R.id.etBoxX)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The layout position is used as the index into checkGoodsEntityList, so the
                    // adapter rows and that list must stay in the same order.
                    int position = holder.getLayoutPosition();
                    CheckGoodsEntity checkGoodsEntity = checkGoodsEntityList.get(position);
                    checkGoodsEntity.setBoxNum(s.toString());
                    // Each keystroke serialises the whole entity again, overwriting its previous
                    // draft under agentCode_productCode.
                    SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").put(agentCode + "_" + checkGoodsEntity.getProductCode(), GsonUtil.toJson(checkGoodsEntity));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            //盒数
            ((TextView) holder.getView(R.id.etBoxH)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Case counts follow the same index rule and the same storage key as box
                    // counts.
                    int position = holder.getLayoutPosition();
                    CheckGoodsEntity checkGoodsEntity = checkGoodsEntityList.get(position);
                    checkGoodsEntity.setCaseNum(s.toString());
                    SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").put(agentCode + "_" + checkGoodsEntity.getProductCode(), GsonUtil.toJson(checkGoodsEntity));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }));
        //获取位置
        getAddress();
        // mButton2 is this screen's submit button.
        mButton2.setVisibility(View.VISIBLE);
        // The checks run in order. An empty list does nothing, and any row with a blank box or
        // case count shows a prompt and stops. Next, rows with both counts at zero are counted,
        // and a missing address restarts location and stops. Only after that do the confirmation
        // dialogs appear.
        RxUtil.click(mButton2).subscribe(o -> {
            if (Lists.isEmpty(checkGoodsEntityList)) {
                return;
            }
            for (CheckGoodsEntity checkGoodsEntity : checkGoodsEntityList) {
                if (TextUtils.isEmpty(checkGoodsEntity.getBoxNum()) || TextUtils.isEmpty(checkGoodsEntity.getCaseNum())) {
                    HeroDialogUtils.showMessageDialog(getContext(), "提示", "请输入箱数和盒数，若无则填写0", o1 -> {
                    });
                    return;
                }
            }
            int zeroCount = 0;  //盘点结果为0的数量

            for (CheckGoodsEntity checkGoodsEntity : checkGoodsEntityList) {
                // A row counts only when both values are 0; box 0 with case 3 is not counted.
                if (Utils.getInteger(checkGoodsEntity.getBoxNum()) == 0 && Utils.getInteger(checkGoodsEntity.getCaseNum()) == 0) {
                    zeroCount++;
                }
            }
            // Without an address the submit is dropped, and the user must press again after a
            // location fix fills address.
            if (TextUtils.isEmpty(address)) {
                getAddress();
                ToastUtils.showLong(getActivity(), R.string.login_open_location_prompt);
                return;
            } else {
                //盘点库存为0的产品需多一次确认
                if (zeroCount > 0) {
                    // When zeroCount is greater than zero, this dialog comes first. For example,
                    // with zeroCount 2 it names 2 products before the usual two confirmations.
                    HeroDialogUtils.showMessageDialog(getContext(), "提示", "您有" + zeroCount + "个产品盘点库存为0！\n请确认是否属实！\n确认后实物库存和可用库存将被调整为0", o1 -> {
                    }, o1 -> {
                        HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_submit), getString(R.string.scan_code_details_check_info2), o2 -> {
                        }, o2 -> {
                            HeroDialogUtils.showMessageDialog(getContext(), "提示", "是否确认提交？", o3 -> {
                            }, o3 -> {
                                // The progress shown here is hidden by the getNumCheckGoods
                                // observer.
                                getBaseActivity().setProgressVisible(true);
                                mViewModel.setNumCheckGoods(checkGoodsEntityList, agentCode, address);
                            });
                        });
                    });
                } else {
                    HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_submit), getString(R.string.scan_code_details_check_info2), o1 -> {
                    }, o1 -> {
                        HeroDialogUtils.showMessageDialog(getContext(), "提示", "是否确认提交？", o2 -> {
                        }, o2 -> {
                            getBaseActivity().setProgressVisible(true);
                            mViewModel.setNumCheckGoods(checkGoodsEntityList, agentCode, address);
                        });
                    });
                }
            }


        });

        // The adapter receives the field list itself, so rows, text watchers and the submit loop
        // all work on the same entities.
        mAdapter.setNewData(checkGoodsEntityList);
        //提交后
        mViewModel.getNumCheckGoods().observe(this, checkResultEntity -> {
            // A null result only hides the progress and keeps the screen and its drafts.
            getBaseActivity().setProgressVisible(false);
            if (checkResultEntity == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("KEY_PARAMS1", Config.SCAN_CODE_CHECK);
            intent.putExtra("KEY_PARAMS2", checkResultEntity);
            FragmentParentActivity.startActivity(getActivity(), ScanCodeResultDetailsFragment.class, intent);
            // Drafts are cleared only after the result screen has been started.
            SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").clear();
            // onMessageEvent ignores this event when its list is null, so the shown rows stay in
            // place until the screen finishes.
            EventBus.getDefault().post(new SelectCheckGoodsEvent(null));
            finish();
        });
        // The back-press request closes the screen only when the reply is ok. Otherwise only the
        // progress is hidden and the screen stays.
        mViewModel.getCancelCheckLock().observe(this, json -> {
            setProgressVisible(false);
            if (json.isOk()) {
                finish();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The screen closes later from the getCancelCheckLock observer, not here.
        setProgressVisible(true);
        mViewModel.getCancelCheckLockInfo();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location is retried for any request code, but only while address is still empty.
        getAddress();
    }

    /**
     * 接收选中的盘点商品并刷新列表
     *
     * @param event
     */
    @Subscribe(sticky = true)
    public void onMessageEvent(SelectCheckGoodsEvent event) {
        // The list is refilled in place rather than replaced, keeping the one object shared with
        // the adapter. mAdapter is null when the event arrives before initView, and initView then
        // shows the list itself.
        if (event != null && event.getCheckGoodsList() != null) {
            checkGoodsEntityList.clear();
            checkGoodsEntityList.addAll(event.getCheckGoodsList());
            if (mAdapter != null) {
                mAdapter.setNewData(checkGoodsEntityList);
            }
        }
    }

    /**
     * 获取位置信息
     */
    private void getAddress() {
        // Does nothing once an address is known. The first call creates the helper, and its
        // callback stores the address when it gets an Attendance. Later calls restart the same
        // helper.
        if (TextUtils.isEmpty(address)) {
            if (locationHelper == null) {
                locationHelper = new BDLocationHelper(getActivity(), true, bdLocation -> {
                    getBaseActivity().setProgressVisible(false);
                    attendance = locationHelper.getAttendance();
                    if (attendance != null) {
                        address = attendance.getAddress();
                    }
                });
            } else {
                locationHelper.start();
            }
            // With location off, a dialog makes the user choose: cancel closes the screen, and
            // confirm asks the helper to open GPS.
            if (!locationHelper.isOpen()) {
                getBaseActivity().setProgressVisible(false);
                Dialog mDialog = HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.login_open_location_title), getString(R.string.login_open_location_content), getString(R.string.common_cancel), getString(R.string.common_confirm), o -> {
                    finish();
                }, o -> {
                    locationHelper.openGPS(getActivity());
                });
                // The dialog cannot be dismissed by touching outside it or by pressing back, so
                // one of the two buttons must be chosen.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper exists only if getAddress ran, so it is released only in that case.
        if (locationHelper != null) {
            locationHelper.onDestory();
        }
    }
}
