/*
 * Builds the user's profile page as a list of menu rows under a header that shows avatar, name and
 * job. Row titles come from a string array passed through MineViewModel.getMenu. A tap on a row
 * hands its title to onItemClick, which opens the matching page through FragmentParentActivity or
 * IntentBuilder. User details arrive through the view model's LiveData after getUserEntityInfo is
 * called, and the observer fills the header views. A MainFinishEvent received through EventBus
 * closes the screen.
 */
package com.biz.sjf.shuijingfangdms.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.app.GlideImageLoader;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HomeAndMyMenuEntity;
import com.biz.sjf.shuijingfangdms.event.MainFinishEvent;
import com.biz.sjf.shuijingfangdms.fragment.home.GroupBuyFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SDInStorageDetailFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.TraceabilityScanListFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.ContactCustomerServiceFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.ErrorCodeConsultFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.HistoricRecordsDocumentsFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.InventoryHistoryFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.MailListFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.MyDeviceIdFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.NoticeListFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.OnlineCustomerServiceFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.SelectCommercialTenantFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.SettingsFragment;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.viewmodel.MineViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The view model is created in onAttach, so mViewModel already exists when onViewCreated reads the
 * menu and requests user details.
 */
public class MineFragment extends BaseLiveDataFragment<MineViewModel> {

    protected RecyclerView mRecyclerView;
    protected SmartRefreshLayout mRefreshLayout;
    protected BaseQuickAdapter mAdapter;
    /**
     * Starts as an empty list, so it is not null before onViewCreated replaces it with the view
     * model's menu.
     */
    private List<HomeAndMyMenuEntity> menuList = Lists.newArrayList();

    /**
     * The three header views are assigned in onViewCreated; after that, only the user-entity
     * observer writes to them.
     */
    private AppCompatImageView mIvAvatar;

    private TextView mTvUserName;

    private TextView mTvUserJob;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creating the view model here, ahead of onViewCreated, lets getMenu and getUserEntityInfo
        // run during view setup without a null check.
        initViewModel(MineViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared recyclerview layout holds both the list and the refresh layout that are
        // looked up in onViewCreated.
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mRecyclerView = view.findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        addItemDecorationLine(mRecyclerView);


        // Each row binds only the entity's name and image resource. The adapter field is assigned
        // inside this call so the lines below can add the header and the data.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<HomeAndMyMenuEntity>(R.layout.item_mine_setting_layout, (helper, item) -> {
            helper.setText(R.id.tvTitle, item.name);
            helper.setImageResource(R.id.ivIcon, item.image);
        }));

        // The header is inflated with no parent because the adapter attaches it above the rows;
        // its settings icon opens SettingsFragment.
        View headerView = View.inflate(view.getContext(), R.layout.mine_avatar_info_item, null);
        mIvAvatar = headerView.findViewById(R.id.ivAvatar);
        mTvUserName = headerView.findViewById(R.id.tvUserName);
        mTvUserJob = headerView.findViewById(R.id.tvUserJob);
        RxUtil.click(headerView.findViewById(R.id.ivSettings)).subscribe(o -> FragmentParentActivity.startActivity(getBaseActivity(), SettingsFragment.class));


        mAdapter.addHeaderView(headerView);
        // Row titles are the text that onItemClick later compares with string resources. Each
        // entry in mine_menu_array must equal one of those strings exactly, or its row does
        // nothing when tapped.
        menuList = mViewModel.getMenu(getBaseActivity().getResources().getStringArray(R.array.mine_menu_array));
        mAdapter.setNewData(menuList);

        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // instanceof is false for null, so a position that yields no HomeAndMyMenuEntity is
            // ignored rather than cast.
            if (adapter.getItem(position) instanceof HomeAndMyMenuEntity) {
                onItemClick(((HomeAndMyMenuEntity) adapter.getItem(position)).name);
            }
        });


        // The fetch is started before the observer is attached. LiveData still hands its latest
        // value to an observer added later, so a result that arrives early is not lost.
        mViewModel.getUserEntityInfo();
        // The fragment is the lifecycle owner, so callbacks stop when it is destroyed. Each new
        // user entity rewrites the name and job text.
        mViewModel.getUserEntity().observe(this, userEntity -> {
                mTvUserName.setText(userEntity.getName());
                mTvUserJob.setText(userEntity.getObjName());
                new GlideImageLoader().displayCircleImage(getContext(), "", mIvAvatar);
        });
    }



    /**
     * The tapped name is compared against localized strings, and the first match wins. An empty
     * name or a name with no branch does nothing. For record pages, a shop login goes first to
     * SelectCommercialTenantFragment with a KEY_TYPE value. Other logins open the record page
     * directly, passing the same scan type as its int argument.
     */
    private void onItemClick(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Login info is read again on every tap, so the shop-or-not check uses whatever login
        // UserModel holds at that moment.
        if (TextUtils.equals(name, getString(R.string.mine_menu_my_order))) {
            // "My order" has no target page
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_my_out)) || TextUtils.equals(name, getString(R.string.mine_menu_dealer_out))) {
            // For each menu, the KEY_TYPE value and the startActivityWithInt argument use the same
            // scan type, so both routes ask for the same kind of record.
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                IntentBuilder.Builder().putExtra("KEY_TYPE", Config.SCAN_CODE_OUT)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else {
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), HistoricRecordsDocumentsFragment.class, Config.SCAN_CODE_OUT);
            }
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_my_warehousing)) || TextUtils.equals(name, getString(R.string.mine_menu_dealer_warehousing)) || TextUtils.equals(name, getString(R.string.mine_menu_my_warehousing_ing))) {
            // Three titles share this branch. For a non-shop login, the in-progress title opens
            // SDInStorageDetailFragment, and only the other two open the warehousing history.
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                IntentBuilder.Builder().putExtra("KEY_TYPE", Config.SCAN_CODE_WAREHOUSING)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else if (TextUtils.equals(name, getString(R.string.mine_menu_my_warehousing_ing))){
                // Config.isT1T2() is evaluated at tap time and passed as KEY_BOOLEAN.
                IntentBuilder.Builder().putExtra("KEY_BOOLEAN", Config.isT1T2())
                        .startParentActivity(getActivity(), SDInStorageDetailFragment.class);
            } else {
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), HistoricRecordsDocumentsFragment.class, Config.SCAN_CODE_WAREHOUSING);
            }
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_check_record))) {
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                IntentBuilder.Builder().putExtra("KEY_TYPE", Config.SCAN_CODE_CHECK)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else {
                // The scan type stays aligned with the KEY_TYPE value used above.
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), InventoryHistoryFragment.class, Config.SCAN_CODE_CHECK);
            }
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_check_record_salesman))) {
            // The salesman check record skips the object-type test and always opens
            // InventoryHistoryFragment for a stock check.
            FragmentParentActivity.startActivityWithInt(getBaseActivity(), InventoryHistoryFragment.class, Config.SCAN_CODE_CHECK);
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_my_return_goods)) || TextUtils.equals(name, getString(R.string.mine_menu_dealer_return_goods))) {
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                IntentBuilder.Builder().putExtra("KEY_TYPE", Config.SCAN_CODE_RETURN_GOODS)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else {
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), HistoricRecordsDocumentsFragment.class, Config.SCAN_CODE_RETURN_GOODS);
            }
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_allocation_record))) {
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                IntentBuilder.Builder().putExtra("KEY_TYPE", Config.SCAN_CODE_ALLOCATION)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else {
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), HistoricRecordsDocumentsFragment.class, Config.SCAN_CODE_ALLOCATION);
            }
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_goods_ownership_transfer))) {
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                IntentBuilder.Builder().putExtra("KEY_TYPE", Config.SCAN_CODE_TRANSFER)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else {
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), HistoricRecordsDocumentsFragment.class, Config.SCAN_CODE_TRANSFER);
            }
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_my_traceability))) {
            // Traceability, the address list and the message center open the same page for every
            // login type, with no extras.
            IntentBuilder.Builder()
                    .startParentActivity(getActivity(), TraceabilityScanListFragment.class);
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_address_list))) {
            FragmentParentActivity.startActivity(getBaseActivity(), MailListFragment.class);
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_message_center))) {
            FragmentParentActivity.startActivity(getBaseActivity(), NoticeListFragment.class);
        } else if (TextUtils.equals(name, getString(R.string.mine_service_online))) {
            // This route uses KEY_CODE, not KEY_TYPE. A shop login opens online customer service,
            // and every other login opens error-code consultation.
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                IntentBuilder.Builder().putExtra("KEY_CODE", 1)
                        .startParentActivity(getBaseActivity(), OnlineCustomerServiceFragment.class);
            } else {
                IntentBuilder.Builder()
                        .startParentActivity(getActivity(), ErrorCodeConsultFragment.class);
            }
        } else if (TextUtils.equals(name, getString(R.string.mine_settings_customer_service))) {
            // Contact service, group-buy orders and device id also skip the login check and pass
            // no extras.
            IntentBuilder.Builder()
                    .startParentActivity(getActivity(), ContactCustomerServiceFragment.class);
        } else if (TextUtils.equals(name, getString(R.string.mine_menu_my_group_by_order))) {
            FragmentParentActivity.startActivity(getBaseActivity(), GroupBuyFragment.class);
        } else if (TextUtils.equals(name, getString(R.string.mine_settings_device_id))) {
            IntentBuilder.Builder()
                    .startParentActivity(getActivity(), MyDeviceIdFragment.class);
        }
    }

    /**
     * Any MainFinishEvent posted to the bus closes this screen through finish(), as long as the
     * fragment is registered with EventBus.
     */
    @Subscribe
    public void onMessageEvent(MainFinishEvent event) {
        finish();
    }
}
