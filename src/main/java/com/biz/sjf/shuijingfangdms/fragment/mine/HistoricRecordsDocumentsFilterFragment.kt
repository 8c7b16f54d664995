/*
 * Runs the filter drawer for historic records documents and works on the same view model as the
 * screen that owns it. mViewModel.type decides which choice grids are built in onViewCreated. Each
 * grid is backed by a TabAdapter of TabItemData. initData copies the view model's productUse,
 * signStatus and keyword into the grids and the search box when the view is created, on resume and
 * each time the drawer opens. setData does the reverse when the user confirms, and resetData
 * clears the values; both post HistoricRecordsDocumentsFilterEvent afterwards so that listeners
 * can read the view model again.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.biz.base.BaseArrayListAdapter
import com.biz.base.BaseLiveDataFragment
import com.biz.base.BaseViewHolder
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.base.BaseDrawerFragment
import com.biz.sjf.shuijingfangdms.viewmodel.HistoricRecordsDocumentsViewMode
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.biz.widget.ExpandGridView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoricRecordsDocumentsFilterFragment : BaseLiveDataFragment<HistoricRecordsDocumentsViewMode>() {

    /**
     * Stays null until onViewCreated builds it, and stays null for any type outside 1, 2, 4, 5 and
     * 6. changeAdapterSelected returns early on null, and setData then stores "".
     */
    private var status1ListAdapter: TabAdapter? = null//产品用途
    private var status2ListAdapter: TabAdapter? = null//状态
    private var status3ListAdapter: TabAdapter? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Done in onAttach, ahead of onViewCreated, which reads mViewModel.type to decide which
        // grids to build.
        initParentFragmentViewModel(HistoricRecordsDocumentsViewMode::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Runs on the main thread because it touches views. Each time the drawer opens, the grids and
     * search box are reset to the stored view model values, so taps that were never confirmed with
     * btn2 are dropped. Closing the drawer does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun drawerStatusChangeEvent(event: BaseDrawerFragment.DrawerStatusChangeEvent) {
        if (event.isOpen) {
            initData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter_historic_records_documents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Types 1 and 2 show the product-use and status grids, and types 4, 5 and 6 show only
        // product use. Every listed type hides the search title and layout. Any other type builds
        // no adapter and leaves the layout as inflated.
        when (mViewModel.type) {

            1 -> {
                view.findViewById<ConstraintLayout>(R.id.searchLayout).setVisibility(View.GONE)
                view.findViewById<TextView>(R.id.searchTitle).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle1).setText("产品用途")
                // A null productUse becomes "", so no item starts selected. A stored "2"
                // preselects 赠品酒.
                status1ListAdapter = setAdapter(view.findViewById<ExpandGridView>(R.id.status1List),
                        Lists.newArrayList(TabItemData("本品酒", "1", false), TabItemData("赠品酒", "2", false)), mViewModel.productUse ?: "")

                view.findViewById<TextView>(R.id.statusListTitle2).setText("状态")
                // signStatus is passed on as it is, and setAdapter treats null or empty as no
                // selection.
                status2ListAdapter = setAdapter(view.findViewById<ExpandGridView>(R.id.status2List), Lists.newArrayList(
                        TabItemData("已出库", "1", false),
                        TabItemData("已签收", "2", false),
                        TabItemData("取消出库", "3", false),
                        TabItemData("部分签收", "4", false),
                        TabItemData("部分退货", "5", false),
                        TabItemData("已退货", "6", false)),
                        mViewModel.signStatus)

                view.findViewById<TextView>(R.id.statusListTitle3).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status3List).setVisibility(View.GONE)

            }

            2 -> {
                view.findViewById<ConstraintLayout>(R.id.searchLayout).setVisibility(View.GONE)
                view.findViewById<TextView>(R.id.searchTitle).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle1).setText("产品用途")
                status1ListAdapter = setAdapter(view.findViewById<ExpandGridView>(R.id.status1List),
                        Lists.newArrayList(TabItemData("本品酒", "1", false), TabItemData("赠品酒", "2", false)), mViewModel.productUse ?: "")

                view.findViewById<TextView>(R.id.statusListTitle2).setText("状态")
                // The status codes here differ from type 1. Here "1" is the second entry (已完成),
                // while in type 1 it is 已出库.
                status2ListAdapter = setAdapter(view.findViewById<ExpandGridView>(R.id.status2List), Lists.newArrayList(
                        TabItemData("待入库", "0", false),
                        TabItemData("已完成", "1", false)),
                        mViewModel.signStatus)

                view.findViewById<TextView>(R.id.statusListTitle3).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status3List).setVisibility(View.GONE)

            }

            4 -> {
                view.findViewById<ConstraintLayout>(R.id.searchLayout).setVisibility(View.GONE)
                view.findViewById<TextView>(R.id.searchTitle).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle1).setText("产品用途")
                status1ListAdapter = setAdapter(view.findViewById<ExpandGridView>(R.id.status1List),
                        Lists.newArrayList(TabItemData("本品酒", "1", false), TabItemData("赠品酒", "2", false)), mViewModel.productUse?:"")

                view.findViewById<TextView>(R.id.statusListTitle2).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status2List).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle3).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status3List).setVisibility(View.GONE)

            }

            5 -> {
                view.findViewById<ConstraintLayout>(R.id.searchLayout).setVisibility(View.GONE)
                view.findViewById<TextView>(R.id.searchTitle).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle1).setText("产品用途")
                status1ListAdapter = setAdapter(view.findViewById<ExpandGridView>(R.id.status1List),
                        Lists.newArrayList(TabItemData("本品酒", "1", false), TabItemData("赠品酒", "2", false)), mViewModel.productUse?:"")

                view.findViewById<TextView>(R.id.statusListTitle2).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status2List).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle3).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status3List).setVisibility(View.GONE)

            }

            6 -> {
                view.findViewById<ConstraintLayout>(R.id.searchLayout).setVisibility(View.GONE)
                view.findViewById<TextView>(R.id.searchTitle).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle1).setText("产品用途")
                status1ListAdapter = setAdapter(view.findViewById<ExpandGridView>(R.id.status1List),
                        Lists.newArrayList(TabItemData("本品酒", "1", false), TabItemData("赠品酒", "2", false)), mViewModel.productUse?:"")

                view.findViewById<TextView>(R.id.statusListTitle2).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status2List).setVisibility(View.GONE)

                view.findViewById<TextView>(R.id.statusListTitle3).setVisibility(View.GONE)
                view.findViewById<ExpandGridView>(R.id.status3List).setVisibility(View.GONE)

            }
        }

        // Shows the clear icon only while the search box has text.
        RxUtil.textChanges(view.findViewById<EditText>(R.id.editSource))
                .subscribe {
                    if (TextUtils.isEmpty(it)) {
                        view.findViewById<AppCompatImageView>(R.id.editSourceClear).setVisibility(View.GONE)
                    } else {
                        view.findViewById<AppCompatImageView>(R.id.editSourceClear).setVisibility(View.VISIBLE)
                    }
                }
        RxUtil.click(view.findViewById<AppCompatImageView>(R.id.editSourceClear))
                .subscribe { view.findViewById<EditText>(R.id.editSource).setText("") }

        // btn1 clears the filter and btn2 applies it.
        RxUtil.click(view.findViewById<Button>(R.id.btn1)).subscribe { resetData() }
        RxUtil.click(view.findViewById<Button>(R.id.btn2)).subscribe { setData() }

        // Runs after the adapters exist, so the grids are marked from the view model. onResume
        // calls initData again right after this.
        initData()
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * Writes only the fields that the current type shows. For types 4 to 6 signStatus keeps its
     * earlier value. A grid with nothing selected gives "" through getSelectedItemData.
     */
    private fun setData() {
        when (mViewModel.type) {

            1 -> {
                mViewModel.productUse = status1ListAdapter?.getSelectedItemData() ?: ""
                mViewModel.signStatus = status2ListAdapter?.getSelectedItemData() ?: ""
            }

            2 -> {
                mViewModel.productUse = status1ListAdapter?.getSelectedItemData() ?: ""
                mViewModel.signStatus = status2ListAdapter?.getSelectedItemData() ?: ""
            }

            4 -> {
                mViewModel.productUse = status1ListAdapter?.getSelectedItemData() ?: ""
            }

            5 -> {
                mViewModel.productUse = status1ListAdapter?.getSelectedItemData() ?: ""
            }

            6 -> {
                mViewModel.productUse = status1ListAdapter?.getSelectedItemData() ?: ""
            }
        }

        // If the fragment has no view, the keyword is stored as "".
        mViewModel.keyword = view?.findViewById<EditText>(R.id.editSource)?.text?.toString() ?: ""
        // Posted only after every field is written, so receivers see the new filter.
        EventBus.getDefault().post(HistoricRecordsDocumentsFilterEvent())
    }

    /**
     * Clears the same fields that setData writes for each type. initData then clears the grids and
     * the search box before the event is posted.
     */
    private fun resetData() {
        when (mViewModel.type) {

            1 -> {
                mViewModel.productUse = ""
                mViewModel.signStatus = ""
            }

            2 -> {
                mViewModel.productUse = ""
                mViewModel.signStatus = ""
            }

            4 -> {
                mViewModel.productUse = ""
            }

            5 -> {
                mViewModel.productUse = ""
            }

            6 -> {
                mViewModel.productUse = ""
            }
        }

        mViewModel.keyword = ""
        initData()
        EventBus.getDefault().post(HistoricRecordsDocumentsFilterEvent())
    }

    /**
     * The inverse of setData: pushes the stored view model values back into the grids and the
     * search box.
     */
    private fun initData() {
        when (mViewModel.type) {

            1 -> {
                changeAdapterSelected(status1ListAdapter, mViewModel.productUse)
                changeAdapterSelected(status2ListAdapter, mViewModel.signStatus)
            }

            2 -> {
                changeAdapterSelected(status1ListAdapter, mViewModel.productUse)
                changeAdapterSelected(status2ListAdapter, mViewModel.signStatus)
            }

            4 -> {
                changeAdapterSelected(status1ListAdapter, mViewModel.productUse)
            }

            5 -> {
                changeAdapterSelected(status1ListAdapter, mViewModel.productUse)
            }

            6 -> {
                changeAdapterSelected(status1ListAdapter, mViewModel.productUse)
            }
        }

        // A null keyword shows as an empty box.
        view?.findViewById<EditText>(R.id.editSource)?.setText(mViewModel.keyword ?: "")
    }

    /**
     * Marks the items whose status equals defSelected exactly (case-sensitive) and clears every
     * other item, then redraws. Example: defSelected "2" selects 赠品酒 and clears 本品酒. Null or empty
     * becomes "", which matches nothing because every item built here has a non-empty status.
     */
    private fun changeAdapterSelected(adapter: TabAdapter?, defSelected: String?) {
        if (adapter == null) return
        val tempSelected = if (TextUtils.isEmpty(defSelected)) "" else defSelected
        adapter.data.forEach {
            it.isSelected = false
            // tempSelected is non-null here, since the else branch is taken only when defSelected
            // is not empty.
            if (tempSelected!!.equals(it.status, false)) {
                it.isSelected = true
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Applies the same marking as changeAdapterSelected before any adapter exists. It then
     * attaches a new TabAdapter to the grid and returns it so the fragment can read and re-mark it
     * later. context!! requires the fragment to be attached, which holds during onViewCreated.
     */
    private fun setAdapter(grid: ExpandGridView, list: List<TabItemData>, defSelected: String?): TabAdapter {
        val tempSelected = if (TextUtils.isEmpty(defSelected)) "" else defSelected
        list.forEach {
            it.isSelected = false
            if (tempSelected!!.equals(it.status, false)) {
                it.isSelected = true
            }
        }
        grid.setFocusableInTouchMode(false)
        grid.setNestedScrollingEnabled(false)
        val result = TabAdapter(context!!)
        result.setList(list)
        grid.setAdapter(result)
        return result
    }

    /**
     * title is the label shown. status is the code stored into the view model. The adapter and the
     * fragment both change isSelected in place.
     */
    class TabItemData(var title: String, var status: String, var isSelected: Boolean) {
        constructor(title: String) : this(title, "", false)
    }

    class TabAdapter(context: Context) : BaseArrayListAdapter<TabItemData>(context) {

        /**
         * The view-holder pattern reuses rows. The item is stored as a tag on the CheckBox, so the
         * click listener, which is set again on every bind, acts on the item the row shows now.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            val holder: BaseViewHolder
            if (convertView == null) {
                convertView = inflater(R.layout.item_filter_layout, parent)
                holder = BaseViewHolder(convertView!!)
                convertView!!.setTag(holder)
            } else {
                holder = convertView.getTag() as BaseViewHolder
            }
            val itemData = getItem(position)
            holder.itemView.findViewById<CheckBox>(R.id.title).text = itemData.title
            holder.itemView.findViewById<CheckBox>(R.id.title).isChecked = itemData.isSelected
            holder.itemView.findViewById<CheckBox>(R.id.title).setTag(R.id.tag_transition_group, itemData)
            // Single-choice toggle: remember the old state, clear all items, then invert that
            // state. Tapping the selected item leaves nothing selected, and tapping another item
            // selects only that one.
            holder.itemView.findViewById<CheckBox>(R.id.title).setOnClickListener { v ->
                val vItemData = v.getTag(R.id.tag_transition_group) as TabItemData
                val isSelect = vItemData.isSelected
                clearSelected()
                vItemData.isSelected = !isSelect
                notifyDataSetChanged()
            }

            return convertView
        }

        /**
         * Returns the status of the first selected item, or "" when none is selected.
         */
        fun getSelectedItemData(): String {
            mList.forEach {
                if (it.isSelected) return it.status
            }
            return ""
        }

        /**
         * Read-only list type, but the items are the live objects, so changing isSelected through
         * it changes what the adapter draws.
         */
        val data: List<TabItemData>
            get() = mList

        /**
         * Does not redraw, so callers must call notifyDataSetChanged afterwards, as the click
         * listener does.
         */
        fun clearSelected() {
            mList.forEach {
                it.isSelected = false
            }
        }
    }

}
