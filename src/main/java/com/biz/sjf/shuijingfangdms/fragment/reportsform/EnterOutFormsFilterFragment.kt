/*
 * Runs the filter panel for the enter/out report, sharing EnterOutFormsViewModel through
 * initParentFragmentViewModel, with three single-choice option grids and a keyword field. The view
 * model holds the applied filter values as strings ("1", "0" or "" for none) plus the keyword.
 * initData copies those values into the grids and field on view creation, on resume and whenever a
 * drawer-open event arrives, so edits that were never applied are dropped. The apply button
 * (setData) writes the UI state back into the view model and posts EnterOutFormsFilterEvent. The
 * reset button (resetData) blanks the view model, refreshes the UI and posts the same event.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform

import android.annotation.SuppressLint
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
import com.biz.sjf.shuijingfangdms.viewmodel.EnterOutFormsViewModel
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.biz.widget.ExpandGridView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EnterOutFormsFilterFragment : BaseLiveDataFragment<EnterOutFormsViewModel>() {
    /**
     * One option in a grid: title is the label shown, status is the value stored in the view
     * model, and isSelected is changed in place by the adapter and by the selection helpers.
     */
    class TabItemData(var title: String, var status: String, var isSelected: Boolean) {
        /**
         * Builds an option with an empty status that starts unselected.
         */
        constructor(title: String) : this(title, "", false)
    }

    private var status1ListAdapter: TabAdapter? = null
    private var status2ListAdapter: TabAdapter? = null
    private var status3ListAdapter: TabAdapter? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Runs in onAttach, before onViewCreated, which already reads mViewModel.
        initParentFragmentViewModel(EnterOutFormsViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun drawerStatusChangeEvent(event: BaseDrawerFragment.DrawerStatusChangeEvent) {
        // Only an opening drawer re-syncs the UI, which throws away choices made but not applied.
        if (event.isOpen) {
            initData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter_enter_out_formsl, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status1List = view.findViewById<ExpandGridView>(R.id.status1List)
        // Each grid offers the values "1" and "0"; the labels are only display text.
        val status1Datas = Lists.newArrayList(TabItemData("有", "1", false), TabItemData("无", "0", false))
        status1ListAdapter = setAdapter(status1List, status1Datas, mViewModel.availStorageNumberOffset)
        val status2List = view.findViewById<ExpandGridView>(R.id.status2List)
        val status2Datas = Lists.newArrayList(TabItemData("是", "1", false), TabItemData("否", "0", false))
        status2ListAdapter = setAdapter(status2List, status2Datas, mViewModel.quarterInventory)
        val status3List = view.findViewById<ExpandGridView>(R.id.status3List)
        val status3Datas = Lists.newArrayList(TabItemData("是", "1", false), TabItemData("否", "0", false))
        status3ListAdapter = setAdapter(status3List, status3Datas, mViewModel.suggestInventory)


        // The clear icon is visible only while the keyword field has text.
        RxUtil.textChanges(view.findViewById<EditText>(R.id.editSource)).subscribe {
            if (TextUtils.isEmpty(it)) {
                view.findViewById<AppCompatImageView>(R.id.editSourceClear).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(R.id.editSourceClear).visibility = View.VISIBLE
            }
        }

        RxUtil.click(view.findViewById(R.id.editSourceClear)).subscribe {
            // Emptying the text also fires textChanges above, which hides the clear icon again.
            view.findViewById<EditText>(R.id.editSource).setText("")
        }

        RxUtil.click(view.findViewById(R.id.btn1)).subscribe {
            resetData()
        }

        RxUtil.click(view.findViewById(R.id.btn2)).subscribe {
            setData()
        }


        // Runs after all three adapters exist, so changeAdapterSelected does not return early for
        // any of them.
        initData()

    }


    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun setData() {
        // getSelectedItemData gives "" when nothing is checked, and a null adapter also becomes ""
        // through the elvis. For example, checking the first option in grid 2 stores
        // quarterInventory = "1".
        val status1Data = status1ListAdapter?.getSelectedItemData()
        val status2Data = status2ListAdapter?.getSelectedItemData()
        // Grids hidden because status is "2" are still read here, so any selection they hold is
        // still applied.
        val status3Data = status3ListAdapter?.getSelectedItemData()
        mViewModel.availStorageNumberOffset = status1Data ?: ""
        mViewModel.quarterInventory = status2Data ?: ""
        mViewModel.suggestInventory = status3Data ?: ""

        //关键字
        val keyword = view?.findViewById<EditText>(R.id.editSource)?.text?.toString() ?: ""
        mViewModel.keyword = keyword

        // The event carries no data; anything that handles it has to read the new values from the
        // shared view model.
        EventBus.getDefault().post(EnterOutFormsFilterEvent())
    }

    private fun resetData() {
        mViewModel.availStorageNumberOffset = ""
        mViewModel.quarterInventory = ""
        mViewModel.suggestInventory = ""
        mViewModel.keyword = ""
        // With every value blank, initData unchecks all options and empties the keyword field
        // before the event is posted.
        initData()
        EventBus.getDefault().post(EnterOutFormsFilterEvent())
    }

    /**
     * 初始化数据显示并选中
     */
    private fun initData() {
        changeAdapterSelected(status1ListAdapter, mViewModel.availStorageNumberOffset)
        changeAdapterSelected(status2ListAdapter, mViewModel.quarterInventory)
        changeAdapterSelected(status3ListAdapter, mViewModel.suggestInventory)
        // view is null before onCreateView and after the view is destroyed, so every lookup uses a
        // safe call and then does nothing.
        view?.findViewById<EditText>(R.id.editSource)?.setText(mViewModel.keyword ?: "")

        //状态为"2"时隐藏状态过滤项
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
     * Returns without doing anything until setAdapter has run for this grid.
     */
    private fun changeAdapterSelected(adapter: TabAdapter?, defSelected: String? = null) {
        if (adapter == null) {
            return
        }
        // A null or empty value becomes "", which matches neither "1" nor "0", so every option is
        // cleared.
        val select = if (TextUtils.isEmpty(defSelected)) {
            ""
        } else {
            defSelected

        }
        adapter.getData().forEach {
            it.isSelected = false
            // For example, defSelected "0" checks only the option whose status is "0".
            if (select == it.status) {
                it.isSelected = true
            }
        }
        // The flags were changed in place, so the grid needs this call to redraw its checkboxes.
        adapter.notifyDataSetChanged()
    }

    private fun setAdapter(grid: ExpandGridView, list: List<TabItemData>, defSelected: String? = null): TabAdapter {
        val select = if (TextUtils.isEmpty(defSelected)) {
            ""
        } else {
            defSelected
        }
        // Marks the starting selection on the list before the adapter gets it, using the same
        // matching as changeAdapterSelected.
        list.forEach {
            it.isSelected = false
            if (select == it.status) {
                it.isSelected = true
            }
        }

        grid.isFocusableInTouchMode = false
        grid.isNestedScrollingEnabled = false
        // Needs the fragment to be attached, because context!! throws otherwise.
        val adapter = TabAdapter(context!!)
        adapter.setList(list)
        grid.adapter = adapter
        return adapter
    }


    /**
     * Works as a single-choice group in which clicking the checked option again unchecks it,
     * leaving nothing selected.
     */
    class TabAdapter(context: Context) : BaseArrayListAdapter<TabItemData>(context) {
        /**
         * Returns the status of the first selected item, or "" if none is selected.
         */
        fun getSelectedItemData(): String {
            mList.forEach {
                if (it.isSelected) {
                    return it.status
                }
            }
            return ""
        }

        fun getData(): List<TabItemData> {
            // Returns the adapter's own backing list, so changes to its items change what the grid
            // shows.
            return this.mList
        }

        /**
         * Does not call notifyDataSetChanged; the caller does that after it sets the new
         * selection.
         */
        fun clearSelected() {
            mList.forEach {
                it.isSelected = false
            }
        }


        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // Recycled rows reuse the holder stored in their tag and skip inflating the layout
            // again.
            var convertView = convertView
            val holder: BaseViewHolder
            if (convertView == null) {
                convertView = inflater(R.layout.item_filter_layout, parent)
                holder = BaseViewHolder(convertView)
                convertView!!.setTag(holder)
            } else {
                holder = convertView.getTag() as BaseViewHolder
            }
            val data = getItem(position)
            holder.itemView.findViewById<CheckBox>(R.id.title).setText(data.title)
            holder.itemView.findViewById<CheckBox>(R.id.title).isChecked = data.isSelected
            // The bound item is kept on the checkbox, so a recycled row's listener acts on its
            // current item and not the one it was first created for.
            holder.itemView.findViewById<CheckBox>(R.id.title).setTag(R.id.tag_transition_group, data)
            holder.itemView.findViewById<CheckBox>(R.id.title).setOnClickListener {
                val tag = it.getTag(R.id.tag_transition_group) as TabItemData
                // The old state is read before clearSelected runs. If "是" is checked and the user
                // clicks "否", then "是" becomes false and "否" true; clicking the checked "否" again
                // leaves every option false.
                val old = tag.isSelected
                this.clearSelected()
                tag.isSelected = !old
                this.notifyDataSetChanged()
            }
            return convertView
        }

    }
}
