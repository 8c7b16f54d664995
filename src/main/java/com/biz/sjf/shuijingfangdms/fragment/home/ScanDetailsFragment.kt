/*
 * Shows the scan records for one product of an order. The host's intent supplies the order number,
 * a JSON product and a code. The product fills the header with its name, code and two pairs of
 * expected versus actual counts. The order number, the code and the product code are then passed
 * to the view model's query. Results come back through the scan-code LiveData and replace the rows
 * of the RecyclerView. The observer casts the RecyclerView's adapter, which is only assigned later
 * in onViewCreated, so the update relies on results arriving after that assignment.
 */
package com.biz.sjf.shuijingfangdms.fragment.home

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.biz.base.BaseLiveDataFragment
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.base.CommonAdapter
import com.biz.sjf.shuijingfangdms.entity.Product
import com.biz.sjf.shuijingfangdms.entity.ScanCodeItemEntity
import com.biz.sjf.shuijingfangdms.viewmodel.GroupBuyViewModel
import com.biz.util.GsonUtil
import com.biz.util.Lists
import com.chad.library.adapter.base.BaseViewHolder

/**
 * @desc : 扫码详情页
 */
class ScanDetailsFragment : BaseLiveDataFragment<GroupBuyViewModel>() {


    /**
     * The view model is set up here, before onViewCreated reads mViewModel.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        initViewModel(GroupBuyViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_details, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("扫码详情")


        // A null or empty result is ignored, so rows already shown stay. A non-empty list replaces
        // all rows through setNewData.
        mViewModel.getScanCodeDetailLiveData().observe(this, Observer {
            if (Lists.isNotEmpty(it)) {
                (this.view!!.findViewById<RecyclerView>(R.id.rv_barscancode).adapter as CommonAdapter<ScanCodeItemEntity>)
                        .setNewData(it)
            }
        })

        // The order number under this key is used only as an argument to queryScanCodeDetail
        // below.
        val orderNum = intent.getStringExtra("KEY_KEY")
        // The parsed product supplies both the header texts and the product code used in the
        // query.
        val info = GsonUtil.fromJson(intent.getStringExtra("KEY_INFO"), Product::class.java)
        view.findViewById<TextView>(R.id.produce_name).text = "商品名称：${info.productName}"
        view.findViewById<TextView>(R.id.produce_code).text = "商品编码：${info.productCode}"
        // Each pair puts an expected count next to its actual count: outBoxNum with boxNum, and
        // outCaseNum with caseNum.
        view.findViewById<TextView>(R.id.scan_box_num).text = "${info.outBoxNum}"
        view.findViewById<TextView>(R.id.actual_scan_box_num).text = "${info.boxNum}"
        view.findViewById<TextView>(R.id.scan_box_num1).text = "${info.outCaseNum}"
        view.findViewById<TextView>(R.id.actual_scan_box_num1).text = "${info.caseNum}"

        // A null productCode is sent as an empty string.
        mViewModel.queryScanCodeDetail(intent.getStringExtra("KEY_CODE"), orderNum, info.productCode ?: "")

        val rvBarscancode = view.findViewById<RecyclerView>(R.id.rv_barscancode)
        rvBarscancode.layoutManager = LinearLayoutManager(baseActivity)

        // The adapter starts with an empty list, so rows appear only when the observer above
        // delivers a non-empty result.
        rvBarscancode.adapter = CommonAdapter<ScanCodeItemEntity>(R.layout.item_scan_code, ArrayList(),
                object : CommonAdapter.OnItemConvertable<ScanCodeItemEntity> {
                    override fun convert(holder: BaseViewHolder, entity: ScanCodeItemEntity) {

                        holder.setText(R.id.barcode, entity.barcode)
                                .setText(R.id.code_type, entity.barcodeType)
                                .setText(R.id.status, entity.status)

                    }
                }
        )

    }
}
