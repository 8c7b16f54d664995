/*
 * Shows one group-buy order's details: header fields, a list of products, an optional list of
 * crafts and a scan button. onAttach creates the view model. onViewCreated then builds both
 * adapters and registers an observer on the order-details LiveData, and only after that asks the
 * view model to load by the "KEY_CODE" extra. The observer fills orderNum, which a product tap
 * later forwards, so a tap before any data arrives sends null. The scan button's text and extras
 * depend on whether a "KEY_ENTITY" incomplete task was passed in alongside the "KEY_INFO" order.
 */
package com.biz.sjf.shuijingfangdms.fragment.home

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.biz.base.BaseLiveDataFragment
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity
import com.biz.sjf.shuijingfangdms.base.CommonAdapter
import com.biz.sjf.shuijingfangdms.base.Config
import com.biz.sjf.shuijingfangdms.entity.Craft
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity
import com.biz.sjf.shuijingfangdms.entity.OrderEntity
import com.biz.sjf.shuijingfangdms.entity.Product
import com.biz.sjf.shuijingfangdms.viewmodel.GroupBuyViewModel
import com.biz.util.GsonUtil
import com.biz.util.IntentBuilder
import com.chad.library.adapter.base.BaseQuickAdapter

class GroupBuyDetailsFragment : BaseLiveDataFragment<GroupBuyViewModel>() {
    var mAdapter: CommonAdapter<Product>? = null
    var mCraftAdapter: CommonAdapter<Craft>? = null
    private var orderNum: String? = null
    var type: Int = 0
    var entity: OrderEntity? = null
    var remainEntity: IncompleteTaskEntity? = null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Creating the view model here, before onViewCreated runs, means mViewModel is ready when
        // the observer and the load request use it.
        initViewModel(GroupBuyViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_buy_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val orderRecycle = view.findViewById<RecyclerView>(R.id.orderRecycle)
        // Product rows show the plan unit as text; the actual-unit view is hidden whenever actUnit
        // is null, and its text is still set to that null value.
        mAdapter = CommonAdapter<Product>(R.layout.item_group_buy_order, CommonAdapter.OnItemConvertable { holder, item ->
            holder
                    .setText(R.id.tvInfo, item.productName)
                    .setText(R.id.tvCode, item.productCode)
                    .setText(R.id.tvPlan, item.planUnit.toString())
                    .setVisible(R.id.tvAct, item.actUnit != null)
                    .setText(R.id.tvAct, item.actUnit)
        })
        orderRecycle.adapter = mAdapter
        val craftRecyclerView = view.findViewById<RecyclerView>(R.id.craft_recycler_view)
        mCraftAdapter = CommonAdapter<Craft>(R.layout.item_craft_order_basic, CommonAdapter.OnItemConvertable<Craft> { holder, item ->
            holder.setText(R.id.value_one, item.productName)
            holder.setText(R.id.value_two, item.engravingType)
            holder.setText(R.id.value_three, item.textProcess)
            holder.setText(R.id.value_four, item.engravingTxt)
            holder.setText(R.id.value_five, item.textColor)
        })
        craftRecyclerView.adapter = mCraftAdapter
        // A product tap opens ScanDetailsFragment in the parent activity, passing the current
        // orderNum, the tapped product as JSON and the same KEY_CODE this screen received.
        mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, clickedView: View?, position: Int) {
                // The position comes straight from the click, so it indexes the adapter's current
                // data; the cast assumes that data holds Products, as setNewData below supplies.
                val item = adapter!!.data[position] as Product
                IntentBuilder.Builder()
                        .putExtra("KEY_KEY", orderNum)
                        .putExtra("KEY_INFO", GsonUtil.toJson(item))
                        .putExtra("KEY_CODE", intent.getStringExtra("KEY_CODE"))
                        .startParentActivity(baseActivity, ScanDetailsFragment::class.java)
            }
        })
        // The observer is bound to this fragment's lifecycle, and a null emission is ignored, so
        // the views keep their previous contents.
        mViewModel.getOrderDetails().observe(this, Observer {
            it?.let {
                // After the first non-null emission orderNum is never null; a missing order number
                // becomes an empty string.
                orderNum = it.orderNum ?: ""
                view.findViewById<TextView>(R.id.tvCompany).text = it.receivingName ?: ""
                view.findViewById<TextView>(R.id.tvName).text = it.customerName ?: ""
                view.findViewById<TextView>(R.id.tvPhone).text = it.receivingPhone ?: ""
                view.findViewById<TextView>(R.id.tvAddress).text = it.address ?: ""
                view.findViewById<TextView>(R.id.tvSale).text = it.sendName ?: ""
                view.findViewById<TextView>(R.id.tvSaleName).text = it.saleManName ?: ""
                view.findViewById<TextView>(R.id.tvSalePhone).text = it.saleManPhone ?: ""
                view.findViewById<TextView>(R.id.tvOrderType).text = it.orderType ?: ""
                // The tip shows only for status 2 or 4 and otherwise keeps its space in the
                // layout; a null status hides it.
                view.findViewById<TextView>(R.id.tvActTips).visibility = if (it.orderStatus == 4 || it.orderStatus == 2) View.VISIBLE else View.INVISIBLE
                view.findViewById<TextView>(R.id.tvOrderStatus).text = it.getStatusStr()
                view.findViewById<TextView>(R.id.tvOrderStatus).setTextColor(resources.getColor(it.getStatusColor()))
                view.findViewById<TextView>(R.id.tvTime).text = it.createTime ?: ""
                view.findViewById<TextView>(R.id.tvOrderNum).text = it.orderCode ?: ""
                view.findViewById<TextView>(R.id.tvReferees).text = it.recommendName ?: ""
                view.findViewById<TextView>(R.id.tvRemarks).text = it.remark ?: ""
                // Only the exact string "1" selects the first label; any other value, including
                // null, falls to the second.
                if ("1" == it.customerType) {
                    view.findViewById<TextView>(R.id.tvStatus).text = "个人"
                } else {
                    view.findViewById<TextView>(R.id.tvStatus).text = "企业"
                }
                // Statuses 2 and 4 show the completion row with the outbound-time label. Status 3
                // shows the same row with the cancel-time label plus the cancel-reason row. Any
                // other status leaves both rows as the layout or an earlier emission left them.
                if (it.orderStatus == 2 || it.orderStatus == 4) {
                    view.findViewById<View>(R.id.llCompleteTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvCompleteTimeTips).text = "出库时间："
                    // completeTime is assigned without a fallback; a null value displays as empty
                    // text.
                    view.findViewById<TextView>(R.id.tvCompleteTime).text = it.completeTime
                } else if (it.orderStatus == 3) {
                    view.findViewById<View>(R.id.llCompleteTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvCompleteTimeTips).text = "取消时间："
                    view.findViewById<View>(R.id.llCancelReason).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvCancelReason).text = it.reason ?: ""
                    view.findViewById<TextView>(R.id.tvCompleteTime).text = it.completeTime
                }
                // setNewData replaces the whole product list on each emission rather than
                // appending to it.
                mAdapter?.setNewData(it.products)
                // A null or empty craft list hides the whole craft section. The craft adapter is
                // then not updated, so it keeps whatever rows it had before.
                if(it.crafts.isNullOrEmpty()){
                    view.findViewById<View>(R.id.ll_craft_container).visibility = View.GONE
                } else {
                    view.findViewById<View>(R.id.ll_craft_container).visibility = View.VISIBLE
                    mCraftAdapter?.setNewData(it.crafts)
                }
            }
        })
        // The request is made after observe so that the result is delivered to the registered
        // observer.
        mViewModel.getOrderDetails(intent.getStringExtra("KEY_CODE"))
        remainEntity = intent.getParcelableExtra("KEY_ENTITY")
        entity = intent.getParcelableExtra("KEY_INFO")
        entity?.let {
            view.findViewById<TextView>(R.id.tvCustomerCode).setText(it.receivingCode)
        }
        // The button shows only when canScan is exactly true. A missing "KEY_INFO" order or a null
        // canScan hides it.
        view.findViewById<TextView>(R.id.btnScan).visibility = if (entity?.canScan == true) View.VISIBLE else View.GONE
        // A passed incomplete task switches the label to the continue-scanning text; otherwise the
        // plain scan label is used.
        if (remainEntity != null) {
            view.findViewById<TextView>(R.id.btnScan).text = "继续扫码"
        } else {
            view.findViewById<TextView>(R.id.btnScan).text = "扫码"
        }
        view.findViewById<TextView>(R.id.btnScan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The fresh-scan branch reads from the "KEY_INFO" order: its receivingCode goes in
                // as PARAMS3 and its orderCode as the order code, and PARAMS2, PARAMS4 and PARAMS5
                // are left out.
                if (remainEntity == null) {
                    IntentBuilder.Builder()
                            .setClass(activity, ScanCodeActivity::class.java)
                            .putExtra("KEY_PARAMS1", Config.SCAN_CODE_GROUP_BUY)
                            .putExtra("KEY_PARAMS3", entity?.receivingCode)
                            .putExtra("KEY_ORDER_CODE", entity?.orderCode)
                            .startActivity()
                } else {
                    // The resume branch passes the incomplete task's type, objCode, boxNum and
                    // caseNum as PARAMS2 to PARAMS5, with its own orderCode, so scanning carries
                    // on from that task's counts.
                    IntentBuilder.Builder()
                            .setClass(activity, ScanCodeActivity::class.java)
                            .putExtra("KEY_PARAMS1", Config.SCAN_CODE_GROUP_BUY)
                            .putExtra("KEY_PARAMS2", remainEntity?.type)
                            .putExtra("KEY_PARAMS3", remainEntity?.objCode)
                            .putExtra("KEY_PARAMS4", remainEntity?.boxNum)
                            .putExtra("KEY_PARAMS5", remainEntity?.caseNum)
                            .putExtra("KEY_ORDER_CODE", remainEntity?.orderCode)
                            .startActivity()
                }
            }
        })
    }
}
