/*
 * Shows one tab of group-buy outbound orders, filtered by a status taken from the tab type, and
 * lets the user open an order's details or start or resume scanning it. The parent
 * GroupBuyFragment holds the shared search key and any unfinished scan task. A new key refreshes
 * the list, and search() sends the status and key to GroupBuyViewModel. On tabs 0 and 1, loaded
 * orders whose code matches the unfinished task get isRemain = 1, which picks the row that may
 * resume the task and its button label.
 */
package com.biz.sjf.shuijingfangdms.fragment.home

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.view.View
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity
import com.biz.sjf.shuijingfangdms.base.BaseLazyListFragment
import com.biz.sjf.shuijingfangdms.base.CommonAdapter
import com.biz.sjf.shuijingfangdms.base.Config
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity
import com.biz.sjf.shuijingfangdms.entity.OrderEntity
import com.biz.sjf.shuijingfangdms.holder.IncompleteTaskViewHolder
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils
import com.biz.sjf.shuijingfangdms.viewmodel.GroupBuyViewModel
import com.biz.util.IntentBuilder
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.biz.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import rx.functions.Action1

class GroupBuyListFragment : BaseLazyListFragment<GroupBuyViewModel>() {
    var searchKey: String = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The ViewModel key adds the tab type to the class name (type 2 gives
        // "...GroupBuyListFragment2"), so each tab gets its own ViewModel and its own order list.
        initViewModel(GroupBuyViewModel::class.java, javaClass.canonicalName + arguments?.getInt("KEY_TYPE"))
    }

    override fun initView() {
        mRecyclerView.adapter = CommonAdapter(R.layout.item_group_buy, object : CommonAdapter.OnItemConvertable<OrderEntity> {
            override fun convert(holder: BaseViewHolder, entity: OrderEntity) {
                holder.setText(R.id.tvNum, entity.orderCode)
                        .setText(R.id.tvStatus, entity.status)
                        .setText(R.id.tvReceive, entity.receivingName)
                        .setText(R.id.tvSend, entity.sendName)
                        .setText(R.id.tvTime, entity.createTime)
                        .setText(R.id.tvType, entity.orderType)
                        .setText(R.id.tvReason, entity.reason ?: "")
                        .setVisible(R.id.tvBottom, entity.canScan ?: false)
                // isRemain is 0 for a fresh order and 1 only for the row marked in the order-list
                // observer, which gets the resume label.
                if (entity.isRemain == 0) holder.setText(R.id.tvBottom, "扫码")
                else holder.setText(R.id.tvBottom, "继续完成")
                // Of these statuses, only the cancelled one shows the reason label and text.
                when (entity.status) {
                    "已出库" -> holder.setTextColor(R.id.tvStatus, resources.getColor(R.color.green_light)).setVisible(R.id.tvReasonTips, false).setVisible(R.id.tvReason, false)
                    "已取消" -> holder.setTextColor(R.id.tvStatus, resources.getColor(R.color.color_btn_red)).setVisible(R.id.tvReasonTips, true).setVisible(R.id.tvReason, true)
                    "待出库" -> holder.setTextColor(R.id.tvStatus, resources.getColor(R.color.orange_light)).setVisible(R.id.tvReasonTips, false).setVisible(R.id.tvReason, false)
                    "部分出库" -> holder.setTextColor(R.id.tvStatus, resources.getColor(R.color.orange_light)).setVisible(R.id.tvReasonTips, false).setVisible(R.id.tvReason, false)
                }
                // Three cases. If the parent holds no unfinished task, scanning starts for this
                // order with its receiving code. If this row is the marked one, the unfinished
                // task resumes. Otherwise a toast asks the user to finish the pending document
                // first.
                RxUtil.click(holder.getView(R.id.tvBottom)).subscribe {
                    if ((parentFragment as GroupBuyFragment).entity == null) {
                        IntentBuilder.Builder().setClass(activity, ScanCodeActivity::class.java)
                                .putExtra("KEY_PARAMS1", Config.SCAN_CODE_GROUP_BUY)
                                .putExtra("KEY_PARAMS3", entity.receivingCode)
                                .putExtra("KEY_ORDER_CODE", entity.orderCode)
                                .startActivity()
                    } else if (entity.isRemain == 1) {
                        (parentFragment as GroupBuyFragment).entity?.let { entity ->
                            IntentBuilder.Builder().setClass(activity, ScanCodeActivity::class.java)
                                    .putExtra("KEY_PARAMS1", Config.SCAN_CODE_GROUP_BUY)
                                    .putExtra("KEY_PARAMS2", entity.type)
                                    .putExtra("KEY_PARAMS3", entity.objCode)
                                    .putExtra("KEY_PARAMS4", entity.boxNum)
                                    .putExtra("KEY_PARAMS5", entity.caseNum)
                                    .putExtra("KEY_ORDER_CODE", entity.orderCode)
                                    .startActivity()
                            // The fragment finishes after handing off to the scanner, so the list
                            // is left when resuming.
                            finish()
                        }
                    } else {
                        ToastUtils.showLong(context, "请先处理未完成单据")
                    }
                }
                RxUtil.click(holder.getView(R.id.llItem)).subscribe {
                    // Only the marked row passes the unfinished task to the details screen. Other
                    // rows pass just the order and its code.
                    if (entity.isRemain == 1) {
                        IntentBuilder.Builder()
                                .putExtra("KEY_ENTITY", (parentFragment as GroupBuyFragment).entity)
                                .putExtra("KEY_INFO", entity)
                                .putExtra("KEY_CODE", entity.orderCode)
                                .startParentActivity(baseActivity, GroupBuyDetailsFragment::class.java)
                    } else {
                        IntentBuilder.Builder()
                                .putExtra("KEY_INFO", entity)
                                .putExtra("KEY_CODE", entity.orderCode)
                                .startParentActivity(baseActivity, GroupBuyDetailsFragment::class.java)
                    }
                }
            }
        }).apply {
            mAdapter = this
        }
        (parentFragment as GroupBuyFragment).searchKey.observe(this, Observer {
            // A null key becomes an empty string, so search() always sends a non-null name.
            searchKey = it ?: ""
            mRefreshLayout.autoRefresh()
        })
        mViewModel.getDeleteIncompleteTask().observe(this, Observer {
            // This hides the progress indicator that the delete confirmation turned on before
            // calling deleteIncompleteTask.
            baseActivity.setProgressVisible(false)
            if (it != null && it.isOk()) {
                (parentFragment as GroupBuyFragment).entity = null
                // On success the unfinished task is cleared on the parent as well, so no row can
                // resume it any more and the bottom-button click starts a fresh scan.
                mAdapter.removeAllHeaderView()
            } else error(it?.msg)
        })
        mViewModel.getOrderList().observe(this, Observer { list ->
            (parentFragment as GroupBuyFragment).entity?.let { entity ->
                // Marks the order of the unfinished task so that it can be resumed
                if (arguments?.getInt("KEY_TYPE") == 0 || arguments?.getInt("KEY_TYPE") == 1) {
                    // Flags are set before handleCallback, so the adapter binds rows with isRemain
                    // already updated. On tabs 2 and 3 nothing is flagged, and every row there
                    // keeps its server value.
                    list?.forEach { item ->
                        if (item.orderCode == entity.orderCode) {
                            item.isRemain = 1
                        }
                    }
                }
            }
            handleCallback(list)
        })
    }

    /**
     * Builds a list header for an unfinished task. It pairs four labels with the task's firm name,
     * box count, case count and status. It also wires a delete button and a continue button.
     */
    private fun initData(entity: IncompleteTaskEntity) {
        val holder = IncompleteTaskViewHolder.createViewHolder(context,
                entity.createDate,
                arrayListOf(getString(R.string.scan_code_out_receiving_firm),
                        getString(R.string.scan_code_out_documents_code_box_x),
                        getString(R.string.scan_code_out_documents_code_box_h),
                        getString(R.string.common_statr)),
                Lists.newArrayList<String?>(entity.objName, entity.boxNum.toString(), entity.caseNum.toString(), entity.status),
                View.OnClickListener {
                    // Deletion runs only after the user confirms; the cancel action does nothing.
                    // The result comes back through the getDeleteIncompleteTask observer.
                    HeroDialogUtils.showMessageDialog(context, getString(R.string.common_confirm_delete), getString(R.string.common_confirm_delete_contrnt),
                            Action1<Any?> { },
                            Action1<Any?> {
                                baseActivity.setProgressVisible(true)
                                mViewModel.deleteIncompleteTask(entity.orderCode)
                            }
                    )
                },
                View.OnClickListener {
                    IntentBuilder.Builder().setClass(activity, ScanCodeActivity::class.java)
                            .putExtra("KEY_PARAMS1", Config.SCAN_CODE_GROUP_BUY)
                            .putExtra("KEY_PARAMS2", entity.type)
                            .putExtra("KEY_PARAMS3", entity.objCode)
                            .putExtra("KEY_PARAMS4", entity.boxNum)
                            .putExtra("KEY_PARAMS5", entity.caseNum)
                            .putExtra("KEY_ORDER_CODE", entity.orderCode)
                            .startActivity()
                    // Like the resume path in the row click, this leaves the list once the scanner
                    // opens.
                    finish()
                }
        ).setTextColor(R.id.tvContent3, R.color.color_common_red)
        mAdapter.addHeaderView(holder.itemView)
    }

    /**
     * Nothing loads here; the list loads only through search().
     */
    override fun lazyLoad() {
    }

    override fun search() {
        super.search()
        // Tab types 1 to 3 map to status filters 1 to 3. Type 0, or any other value, adds no
        // status and lists every status.
        when (arguments?.getInt("KEY_TYPE")) {
            1 -> {
                uploadFilter.put("status", 1)

            }
            2 -> {
                uploadFilter.put("status", 2)

            }
            3 -> {
                uploadFilter.put("status", 3)
            }
        }
        // The name filter is always sent. For example, tab 2 with key "abc" requests status 2 and
        // name "abc".
        uploadFilter.put("name", searchKey)
        mViewModel.getOrderList(uploadFilter)
    }

    companion object {
        /**
         * The type is stored in the arguments because onAttach, search() and the order-list
         * observer all read it back from there.
         */
        fun getInstance(type: Int): GroupBuyListFragment {
            return GroupBuyListFragment().apply {
                arguments = Bundle().apply {
                    putInt("KEY_TYPE", type)
                }
            }
        }
    }

}
