/*
 * Lets the user choose which products of one agent go into a count-based stock check, then sends
 * the choice and moves on to the next step. A search asks the view model for the agent's products.
 * The list observer rebuilds the selection from entries saved under "agentCode_productCode", so
 * products that already have a saved count start out ticked. Row checkboxes and the header "all
 * goods" checkbox share the checkedByCode map and the allNum counter. Submitting sends the ticked
 * codes. On success, scan mode opens the scanner; otherwise the ticked products, merged with their
 * saved counts, are stored again, posted as a sticky event, and the count page opens.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.CheckGoodsEntity;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.event.RemoveSalePorductEvent;
import com.biz.sjf.shuijingfangdms.event.SelectCheckGoodsEvent;
import com.biz.sjf.shuijingfangdms.viewmodel.CheckGoodsViewModl;
import com.biz.util.GsonUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 盘库-选择商品
 */

public class SelectCheckGoodsFragment extends BaseSearchListFragment<CheckGoodsViewModl> {

    /**
     * Modes read from the activity's "KEY_PARAMS1" extra once the selection is saved. Scan mode is
     * the default when the extra is missing.
     */
    public static final int SELECT_CHECK_GOODS_MODE_SCAN = 100;
    public static final int SELECT_CHECK_GOODS_MODE_NUM = 101;

    /**
     * Maps product code to ticked state. The list observer, row clicks and the header checkbox all
     * write to it. Entries are only overwritten, never removed, so codes from an earlier load stay
     * in the map and are still sent on submit if they are ticked.
     */
    private HashMap<String,Boolean> checkedByCode = new HashMap<>();
    /**
     * The list from the latest load, replaced by each response. The header checkbox, the counter
     * check and count-mode saving all read it.
     */
    private List<CheckGoodsEntity> entityAll = Lists.newArrayList();
    private CheckBox mCbAll;
    /**
     * Running count of ticked rows, checked against entityAll.size() to decide whether the header
     * checkbox should be ticked.
     */
    private int allNum;
    /**
     * Agent code from the "KEY_CODE" extra. It goes into every search and is the prefix of every
     * saved-count key.
     */
    String agentCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(CheckGoodsViewModl.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.inventory_check_select_goods);
        agentCode = getIntent().getStringExtra("KEY_CODE");

        addItemDecorationLine(mRecyclerView);
        // The products come back in one response, so paging is turned off.
        mRefreshLayout.setEnableLoadMore(false);
        // Rows keep no selection of their own. The checkbox is re-bound from checkedByCode on every
        // bind so that a recycled view shows the state of its current product.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<CheckGoodsEntity>(R.layout.home_select_check_goods_item,(helper,item) -> {
            helper.setText(R.id.tvName,item.getProductName());
            CheckBox checkBox = helper.getView(R.id.cbSelect);
            checkBox.setChecked(checkedByCode.get(item.getProductCode()));
            checkBox.setOnClickListener(v -> {
                // Records the new state, then keeps the counter and header in step. Example: with
                // 3 products and 2 ticked, ticking the third makes allNum 3, and 3 >= 3 ticks the
                // header. Unticking any row always unticks the header.
                checkedByCode.put(item.getProductCode(),checkBox.isChecked());
                if (checkBox.isChecked()){
                    allNum += 1;
                    if (allNum >= entityAll.size()){
                        mCbAll.setChecked(true);
                    }
                }else {
                    mCbAll.setChecked(false);
                    allNum -= 1;
                }

            });
        }));
        // The header reuses the row layout and acts as the "all goods" row.
        View headerView = View.inflate(getContext(), R.layout.home_select_check_goods_item, null);
        initHeaderView(headerView);
        mAdapter.addHeaderView(headerView);

        mButton2.setVisibility(View.VISIBLE);

        // Joins the ticked codes with commas. Example: {A:true, B:false, C:true} gives "A,C," and
        // then "A,C", in HashMap order rather than list order. An empty map, or one with nothing
        // ticked, only shows a toast.
        RxUtil.click(mButton2).subscribe(o ->{
            if (!checkedByCode.isEmpty()){

                StringBuffer stringBuffer = new StringBuffer();
                for (String key : checkedByCode.keySet()){
                    if (checkedByCode.get(key)){
                        stringBuffer.append(key).append(",");
                    }
                }

                    if (TextUtils.isEmpty(stringBuffer)){
                        ToastUtils.showLong(getBaseActivity(),R.string.inventory_check_select_goods_is_null);
                        return;
                    }
                    // Drops the trailing comma. The buffer cannot be empty here because of the
                    // check above.
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                // The spinner stays up until the getCheckGoodsDomain observer hides it.
                getBaseActivity().setProgressVisible(true);
                mViewModel.setCheckGoodsDomain(stringBuffer.toString());
            }else{
                ToastUtils.showLong(getBaseActivity(),R.string.inventory_check_select_goods_is_null);
            }
        });


        mViewModel.getCheckGoodsEntityList().observe(this, checkGoodsEntityList -> {
            mRefreshLayout.finishRefresh();
            entityAll = checkGoodsEntityList;
            // The counter is reset and then recounted from the saved entries, because a new list
            // replaces the old one.
            allNum = 0;
            if (Lists.isEmpty(entityAll)){
                ToastUtils.showLong(getContext(),R.string.common_data_is_null);
            }else {
                // 已保存过数量的商品默认选中
                for (CheckGoodsEntity entity : entityAll){
                    // A non-empty value under "agentCode_productCode" means a count was saved for
                    // this product earlier. That product starts ticked, and any other product is
                    // set to unticked.
                    String savedEntry = SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").getString(agentCode
                            +"_"
                            +entity.getProductCode(), "");

                    checkedByCode.put(entity.getProductCode(),!TextUtils.isEmpty(savedEntry));
                    if (!TextUtils.isEmpty(savedEntry)){
                        allNum += 1;
                    }
                }
            }

            // Runs on an empty result as well, so a load with no products clears the rows on
            // screen.
            mAdapter.setNewData(entityAll);
        });
        mViewModel.getCheckGoodsDomain().observe(this,json -> {
            // The spinner is hidden for every response, but only a successful one moves on.
            getBaseActivity().setProgressVisible(false);
            if (json.isOk()){
                // The mode comes from the hosting activity's intent. If no mode was given, the
                // scanner opens.
                int mode = getActivity().getIntent().getIntExtra("KEY_PARAMS1", SELECT_CHECK_GOODS_MODE_SCAN);
                if (mode == SELECT_CHECK_GOODS_MODE_SCAN){
                    IntentBuilder.Builder()
                            .setClass(getActivity(), ScanCodeActivity.class)
                            .putExtra("KEY_PARAMS1", Config.SCAN_CODE_CHECK)
                            .startActivity();
                }else {
                    // Count mode collects the ticked products in list order, skipping ticked codes
                    // that are not in the current list.
                    List<CheckGoodsEntity> list = Lists.newArrayList();
                    for (CheckGoodsEntity vo : entityAll){
                        if (checkedByCode.get(vo.getProductCode())){
                            String savedJson = SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").getString(agentCode
                                    +"_"
                                    +vo.getProductCode(), "");
                            if (!TextUtils.isEmpty(savedJson)){
                                // Copies the box and case numbers saved earlier onto the freshly
                                // loaded entity, so counts already entered are kept after a
                                // reload.
                                CheckGoodsEntity saved = GsonUtil.fromJson(savedJson, new TypeToken<CheckGoodsEntity>() {
                                }.getType());
                                vo.setBoxNum(saved.getBoxNum());
                                vo.setCaseNum(saved.getCaseNum());
                            }
                            list.add(vo);
                            // Every ticked product is written back, even one with no earlier
                            // entry, so the next load starts with it ticked.
                            SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").put(agentCode
                                    +"_"
                                    +vo.getProductCode(),GsonUtil.toJson(vo));
                        }
                    }
                    // Posted sticky so the count page can still receive the list after it has
                    // started.
                    EventBus.getDefault().postSticky(new SelectCheckGoodsEvent(list));
                    IntentBuilder.Builder()
                            .putExtra("KEY_CODE", agentCode)
                            .startParentActivity(getBaseActivity(), CheckInventoryOfNumberFragment.class);
                }
            }

        });
    }

    /**
     * Sets up the "all goods" header. Ticking it marks every loaded product as ticked and sets
     * allNum to the list size; unticking it clears them all and sets allNum to 0. Both then redraw
     * the rows. The click does nothing to the selection while no list has loaded.
     */
    private void initHeaderView(View v){
        ((TextView)v.findViewById(R.id.tvName)).setText(R.string.inventory_check_all_goods);

        mCbAll = v.findViewById(R.id.cbSelect);
        mCbAll.setOnClickListener(v1 -> {
            if (Lists.isEmpty(entityAll))
                return;

            if (mCbAll.isChecked()){
                allNum = entityAll.size();
                for (CheckGoodsEntity vo : entityAll){
                    checkedByCode.put(vo.getProductCode(),true);
                }
                mAdapter.notifyDataSetChanged();
            }else {
                allNum = 0;
                for (CheckGoodsEntity vo : entityAll){
                    checkedByCode.put(vo.getProductCode(),false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets up a footer whose first button is hidden and whose second button submits. It builds the
     * same comma-joined codes as mButton2 and follows the same empty checks.
     */
    private void initFooterView(View v){
        v.findViewById(R.id.btn_1).setVisibility(View.GONE);

        Button btnCommit = v.findViewById(R.id.btn_2);

        btnCommit.setText(R.string.common_commit);

        btnCommit.setOnClickListener(v1 -> {

            if (!checkedByCode.isEmpty()){

                StringBuffer stringBuffer = new StringBuffer();
                for (String key : checkedByCode.keySet()){
                    if (checkedByCode.get(key)){
                        stringBuffer.append(key).append(",");
                    }
                }
                if (TextUtils.isEmpty(stringBuffer)){
                    ToastUtils.showLong(getBaseActivity(),R.string.inventory_check_select_goods_is_null);
                    return;
                }
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                getBaseActivity().setProgressVisible(true);
                mViewModel.setCheckGoodsDomain(stringBuffer.toString());
            }else{
                ToastUtils.showLong(getBaseActivity(),R.string.inventory_check_select_goods_is_null);
            }
        });

    }

    /**
     * Closes the page when a selection event arrives with no products.
     */
    @Subscribe
    public void onMessageEvent(SelectCheckGoodsEvent event){
        if (event == null || Lists.isEmpty(event.getCheckGoodsList())){
            finish();
        }
    }

    /**
     * Closes the page when the event reports a negative count.
     */
    @Subscribe
    public void onMessageEvent(DeleteIncompleteTaskEvent event){
        if (event.getAllNum() < 0){
            finish();
        }
    }

    /**
     * Closes the page on any product-removal event.
     */
    @Subscribe
    public void onMessageEvent(RemoveSalePorductEvent event){
        if (event != null){
            finish();
        }
    }

    @Override
    public void search() {
        super.search();
        mViewModel.getCheckGoodsEntityListInfo(searchKey,agentCode);
    }
}
