/*
 * Drawer filter screen where the user picks a status, a type and a keyword, kept in a
 * SelectCommercialTenantViewModel obtained through initParentFragmentViewModel. initData copies
 * the view model's values into two single-choice TabAdapter grids and the keyword field. It runs
 * when the view is created, on resume and when a drawer-open event arrives. The status options are
 * fixed, while the type options are replaced whenever typesLiveData emits. The confirm button
 * writes the grid selections and keyword back into the view model, and the reset button blanks
 * them. Both then post SelectCommercialFilterEvent.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText

import com.biz.base.BaseArrayListAdapter
import com.biz.base.BaseLiveDataFragment
import com.biz.base.BaseViewHolder
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.base.BaseDrawerFragment
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.biz.widget.ExpandGridView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectCommercialFilterFragment : BaseLiveDataFragment<SelectCommercialTenantViewModel>() {

    /**
     * Both adapters stay null until onViewCreated runs, and the helpers below return early on
     * null.
     */
    private var statusListAdapter: TabAdapter? = null
    private var typeListAdapter: TabAdapter? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Done in onAttach so mViewModel exists before onViewCreated reads its status and type.
        initParentFragmentViewModel(SelectCommercialTenantViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun drawerStatusChangeEvent(event: BaseDrawerFragment.DrawerStatusChangeEvent) {
        if (event.isOpen) {
            initData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter_select_commercial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        //状态
        statusListAdapter = setAdapter(view.findViewById(R.id.statusList), Lists.newArrayList(
                TabItemData("禁用", "0", false),
                TabItemData("启用", "1", false)
        ), mViewModel.status)

        //类型
        typeListAdapter = setAdapter(view.findViewById(R.id.typeList), Lists.newArrayList(
        ), mViewModel.type)

        // Also fires when initData sets the text, so the clear icon follows programmatic changes
        // too.
        RxUtil.textChanges(view.findViewById<EditText>(R.id.editSource)).subscribe {
            if (TextUtils.isEmpty(it)) {
                view.findViewById<AppCompatImageView>(R.id.editSourceClear).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(R.id.editSourceClear).visibility = View.VISIBLE
            }
        }

        // Only empties the field. The view model's keyword changes only when btn2 runs setData.
        RxUtil.click(view.findViewById(R.id.editSourceClear)).subscribe {
            view.findViewById<EditText>(R.id.editSource).setText("")
        }

        RxUtil.click(view.findViewById(R.id.btn1)).subscribe {
            resetData()
        }

        RxUtil.click(view.findViewById(R.id.btn2)).subscribe {
            setData()
        }

        // A null emission is ignored. Each non-null list fully replaces the type items, which
        // start unselected. The saved type is then reapplied: with mViewModel.type "2", the new
        // item whose type is "2" becomes selected.
        mViewModel.typesLiveData.observe(this, Observer { types ->
            types ?: return@Observer
            typeListAdapter?.let {
                it.list = types.map {
                    TabItemData(it.name, it.type, false)
                }
            }
            changeAdapterSelected(typeListAdapter, mViewModel.type)
        })

        initData()
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * An empty string stands for no selection. The view model is updated before the event is
     * posted, so listeners read the new values.
     */
    private fun setData() {
        mViewModel.type = typeListAdapter?.getSelectedItemData() ?: ""
        mViewModel.status = statusListAdapter?.getSelectedItemData() ?: ""
        mViewModel.keyword = view?.findViewById<EditText>(R.id.editSource)?.text?.toString() ?: ""
        EventBus.getDefault().post(SelectCommercialFilterEvent())
    }

    private fun resetData() {
        mViewModel.type = ""
        mViewModel.status = ""
        mViewModel.keyword = ""
        // Refreshes the grids and field to the blank state before listeners are notified.
        initData()
        EventBus.getDefault().post(SelectCommercialFilterEvent())
    }

    private fun initData() {
        changeAdapterSelected(typeListAdapter, mViewModel.type)
        changeAdapterSelected(statusListAdapter, mViewModel.status)
        view?.findViewById<EditText>(R.id.editSource)?.setText(mViewModel.keyword ?: "")
    }

    /**
     * Selects every item whose status equals the wanted value exactly, case included. Null and
     * empty both become "", which matches only items with an empty status.
     */
    private fun changeAdapterSelected(adapter: TabAdapter?, defSelected: String? = null) {
        adapter ?: return
        val def = if (defSelected == null || TextUtils.isEmpty(defSelected)) {
            ""
        } else {
            defSelected
        }
        adapter.data.forEach {
            it.isSelected = false
            if (def.equals(it.status, ignoreCase = false)) {
                it.isSelected = true
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Applies the same matching to the initial list before it is shown, so "1" preselects the
     * status item whose status is "1". It needs an attached fragment because context!! throws
     * otherwise.
     */
    private fun setAdapter(grid: ExpandGridView, list: List<TabItemData>, defSelected: String? = null): TabAdapter {

        val def = if (defSelected == null || TextUtils.isEmpty(defSelected)) {
            ""
        } else {
            defSelected
        }
        list.forEach {
            it.isSelected = false
            if (def.equals(it.status, ignoreCase = false)) {
                it.isSelected = true
            }
        }

        grid.isFocusableInTouchMode = false
        grid.isNestedScrollingEnabled = false

        val adapter = TabAdapter(context!!)

        adapter.list = list
        grid.adapter = adapter

        return adapter
    }

    /**
     * title is the shown label, and status is the value that is compared and stored in the view
     * model.
     */
    class TabItemData {
        constructor(title: String, status: String, isSelected: Boolean) {
            this.title = title
            this.status = status
            this.isSelected = isSelected
        }

        /**
         * Creates an unselected item whose status is empty.
         */
        constructor(title: String) : this(title, "", false)

        var title: String
        var status: String
        var isSelected: Boolean
    }

    /**
     * Grid adapter that keeps at most one item selected through clicks.
     */
    class TabAdapter(context: Context) : BaseArrayListAdapter<TabItemData>(context) {

        val data: List<TabItemData>
            get() = mList

        /**
         * Reuses convertView and its BaseViewHolder from the view tag instead of inflating a new
         * row each time.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val view: View?
            val holder: BaseViewHolder
            if (convertView == null) {
                view = inflater(R.layout.item_filter_layout, parent)
                holder = BaseViewHolder(view)
                view!!.tag = holder

            } else {
                view = convertView
                holder = view.tag as BaseViewHolder
            }

            val data = getItem(position)
            holder.itemView.findViewById<CheckBox>(R.id.title).text = data.title
            holder.itemView.findViewById<CheckBox>(R.id.title).isChecked = data.isSelected
            // The item is stored on the checkbox, so the click listener acts on whichever item the
            // recycled row currently shows.
            holder.itemView.findViewById<CheckBox>(R.id.title).setTag(R.id.tag_transition_group, data)
            holder.itemView.findViewById<CheckBox>(R.id.title).setOnClickListener {
                val tabItemData = it.getTag(R.id.tag_transition_group) as TabItemData
                // The old state is read before clearSelected wipes it. Tapping the selected item
                // therefore leaves nothing selected, and tapping another one moves the selection.
                val isSelected = tabItemData.isSelected
                clearSelected()
                //通知观察数据刷洗
                tabItemData.isSelected = !isSelected
                notifyDataSetChanged()
            }

            return view
        }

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

        /**
         * Does not refresh the grid, so callers must call notifyDataSetChanged afterwards.
         */
        fun clearSelected() {
            mList.forEach {
                it.isSelected = false
            }
        }
    }
}
