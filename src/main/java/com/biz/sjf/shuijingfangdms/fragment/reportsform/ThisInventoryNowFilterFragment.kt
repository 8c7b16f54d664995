/*
 * Runs a filter drawer for the current-inventory report: three single-choice grids and a keyword
 * box that edit fields of a ThisInventoryViewModel taken from the parent fragment. initData copies
 * the view-model values into the widgets when the view is created, on resume and each time a
 * drawer-open event arrives, so any edits that were not applied are discarded. The confirm button
 * writes the selections and keyword back and posts a ThisInventoryNowFilterEvent. The reset button
 * blanks those fields, redraws the widgets and posts the same event. Each grid's TabAdapter keeps
 * clicks to at most one selected item, like a radio group.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.biz.base.BaseArrayListAdapter
import com.biz.base.BaseLiveDataFragment
import com.biz.base.BaseViewHolder
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.base.BaseDrawerFragment
import com.biz.sjf.shuijingfangdms.viewmodel.ThisInventoryViewModel
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.biz.widget.ExpandGridView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThisInventoryNowFilterFragment : BaseLiveDataFragment<ThisInventoryViewModel>() {

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // mViewModel is read in onViewCreated, so it has to be set up here at attach time, before
        // the view exists.
        initParentFragmentViewModel(ThisInventoryViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun drawerStatusChangeEvent(event: BaseDrawerFragment.DrawerStatusChangeEvent) {
        // Only an opening triggers a refresh. The widgets then show the values last applied, not
        // the edits left over from the previous opening.
        if (event.isOpen) {
            initData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter_enter_out_formsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val status1List = view.findViewById<ExpandGridView>(R.id.status1List)
        // Each item pairs a display title with a status code, "1" or "0", that setData writes into
        // the view model. The item whose code equals the current view-model value starts out
        // selected. A blank value selects nothing.
        val status1Data: List<TabItemData> = Lists.newArrayList(TabItemData("有", "1", false), TabItemData("无", "0", false))
        status1ListAdapter = setAdapter(status1List, status1Data, mViewModel.availStorageNumberOffset)

        val status2List = view.findViewById<ExpandGridView>(R.id.status2List)
        val status2Data: List<TabItemData> = Lists.newArrayList(TabItemData("是", "1", false), TabItemData("否", "0", false))
        status2ListAdapter = setAdapter(status2List, status2Data, mViewModel.quarterInventory)

        val status3List = view.findViewById<ExpandGridView>(R.id.status3List)
        val status3Data: List<TabItemData> = Lists.newArrayList(TabItemData("是", "1", false), TabItemData("否", "0", false))
        status3ListAdapter = setAdapter(status3List, status3Data, mViewModel.availStorageNumberOffset)

        // The clear icon is shown only while the keyword box has text.
        RxUtil.textChanges(view.findViewById(R.id.editSource)).subscribe {
            if (TextUtils.isEmpty(it)) {
                view.findViewById<AppCompatImageView>(R.id.editSourceClear).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(R.id.editSourceClear).visibility = View.VISIBLE
            }
        }
        RxUtil.click(view.findViewById(R.id.editSourceClear)).subscribe {
            view.findViewById<EditText>(R.id.editSource).setText("")
        }
        RxUtil.click(view.findViewById(R.id.btn1)).subscribe {
            resetData()
        }
        RxUtil.click(view.findViewById(R.id.btn2)).subscribe {
            setData()
        }
        initData()
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun setData() {
        mViewModel.apply {
            // An empty selection stores "", which is also the value that resetData uses.
            availStorageNumberOffset = status1ListAdapter?.getSelectedItemData() ?: ""
            quarterInventory = status2ListAdapter?.getSelectedItemData() ?: ""
            suggestInventory = status3ListAdapter?.getSelectedItemData() ?: ""
            // If the view is already gone, view is null and the keyword becomes "".
            keyword = view?.findViewById<EditText>(R.id.editSource)?.text?.toString() ?: ""
        }
        EventBus.getDefault().post(ThisInventoryNowFilterEvent())
    }

    private fun resetData() {
        mViewModel.apply {
            availStorageNumberOffset = ""
            quarterInventory = ""
            suggestInventory = ""
            keyword = ""
        }
        // Redraws from the now-blank fields so that every grid item is deselected and the keyword
        // box is cleared.
        initData()
        EventBus.getDefault().post(ThisInventoryNowFilterEvent())
    }

    private fun initData() {
        changeAdapterSelected(status1ListAdapter, mViewModel.availStorageNumberOffset)
        changeAdapterSelected(status2ListAdapter, mViewModel.quarterInventory)
        changeAdapterSelected(status3ListAdapter, mViewModel.suggestInventory)

        // Setting the text also fires the textChanges subscriber, which updates the clear icon.
        view?.findViewById<EditText>(R.id.editSource)?.setText(mViewModel.keyword ?: "")

        // When status is "2", all three grids and their titles are hidden and only the keyword box
        // stays. The stored grid values are kept and setData still writes them.
        if ("2" == mViewModel.status) {
            view?.findViewById<TextView>(R.id.statusListTitle1)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.statusListTitle2)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.statusListTitle3)?.visibility = View.GONE
            view?.findViewById<ExpandGridView>(R.id.status1List)?.visibility = View.GONE
            view?.findViewById<ExpandGridView>(R.id.status2List)?.visibility = View.GONE
            view?.findViewById<ExpandGridView>(R.id.status3List)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.statusListTitle1)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.statusListTitle2)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.statusListTitle3)?.visibility = View.VISIBLE
            view?.findViewById<ExpandGridView>(R.id.status1List)?.visibility = View.VISIBLE
            view?.findViewById<ExpandGridView>(R.id.status2List)?.visibility = View.VISIBLE
            view?.findViewById<ExpandGridView>(R.id.status3List)?.visibility = View.VISIBLE
        }
    }

    /**
     * Adapters stay null until onViewCreated, so a call before then does nothing. Example: with
     * defSelected "0", only the item whose status is "0" is checked. With null or "", no item with
     * a non-empty status matches.
     */
    private fun changeAdapterSelected(adapter: TabAdapter?, defSelected: String? = null) {
        if (adapter == null) {
            return
        }
        val defItemData = defSelected ?: ""
        var itemData = adapter.getData()
        for (data in itemData) {
            data.isSelected = false
            if (defItemData.equals(data.status, false)) {
                data.isSelected = true
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Applies the same matching as changeAdapterSelected, but to the raw list before it is
     * wrapped, and it changes the passed items in place. context!! throws if the fragment is not
     * attached.
     */
    private fun setAdapter(grid: ExpandGridView, list: List<TabItemData>, defSelected: String? = null): TabAdapter {
        val defItemData = defSelected ?: ""
        var itemData = list
        for (data in itemData) {
            data.isSelected = false
            if (defItemData.equals(data.status, false)) {
                data.isSelected = true
            }
        }
        grid.apply {
            isFocusableInTouchMode = false
            isNestedScrollingEnabled = false
        }
        val adapter = TabAdapter(context!!)
        adapter.setList(itemData)
        grid.adapter = adapter
        return adapter
    }

    class TabItemData(var title: String, var status: String, var isSelected: Boolean) {
        /**
         * An item built this way has status "". It is selected whenever the default value is null
         * or "", because "" equals "".
         */
        constructor(title: String) : this(title, "", false)
    }

    class TabAdapter(context: Context) : BaseArrayListAdapter<TabItemData>(context) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            val holder: BaseViewHolder
            val retView: View
            // The view-holder pattern: a recycled row reuses the holder saved in its tag instead
            // of being inflated again.
            if (convertView == null) {
                retView = inflater(R.layout.item_filter_layout, parent)
                holder = BaseViewHolder(retView)
                retView.tag = holder
            } else {
                retView = convertView
                holder = convertView.tag as BaseViewHolder
            }

            val item = getItem(position)
            holder.itemView.findViewById<CheckBox>(R.id.title).apply {
                text = item.title
                isChecked = item.isSelected
                // The item is stored on the CheckBox so that the listener always reads the item
                // currently bound to a recycled row.
                setTag(R.id.tag_transition_group, item)
                setOnClickListener {

                    val data = (it.getTag(R.id.tag_transition_group) as TabItemData)
                    // The state is captured before clearing. Clicking the selected item leaves
                    // nothing selected, and clicking any other item makes it the only one
                    // selected.
                    val selected = data.isSelected
                    //重置, 使只有1个为激活状态, 模拟 RadioButton
                    clearSelected()
                    data.isSelected = !selected

                    // Redraws every row so the CheckBoxes match the flags just changed.
                    notifyDataSetChanged()
                }
            }

            return retView
        }

        fun getSelectedItemData(): String {
            // Returns the status of the first selected item, or "" when none is selected.
            return mList.filter { it.isSelected }.firstOrNull()?.status ?: ""
        }

        fun getData(): List<TabItemData> {
            // Returns the adapter's own list, so changeAdapterSelected edits the displayed items
            // directly.
            return mList
        }

        fun clearSelected() {
            mList.forEach { it.isSelected = false }
        }
    }

    /**
     * Assigned in onViewCreated and replaced whenever the view is created again. The three
     * adapters are used in setData and initData.
     */
    private var status1ListAdapter: TabAdapter? = null
    private var status2ListAdapter: TabAdapter? = null
    private var status3ListAdapter: TabAdapter? = null
}
