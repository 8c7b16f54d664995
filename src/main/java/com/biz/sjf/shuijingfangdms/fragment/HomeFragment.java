/*
 * Builds the home screen: a four-column grid of menu entries with a banner header, filled from the
 * home data that HomeViewModel loads. Tapping an entry either opens a screen directly or sets
 * mType and asks the view model for an incomplete task. The incomplete-task observer then reads
 * mType to pick the next screen, and may start a further request (agent list or beginning-check
 * objects) whose own observer does the navigation. Message alerts are requested on every resume
 * and on pull-to-refresh, and are shown as dialogs. EventBus events either show an error or reload
 * the home data.
 */
package com.biz.sjf.shuijingfangdms.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.BarcodeInfoQueryActivity;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.activity.TraceabilityScanActivity;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HomeAndMyMenuEntity;
import com.biz.sjf.shuijingfangdms.entity.HomeDataEntity;
import com.biz.sjf.shuijingfangdms.entity.HomeListEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageAlertItemEntity;
import com.biz.sjf.shuijingfangdms.event.RefreshHomeMenuEvent;
import com.biz.sjf.shuijingfangdms.event.SubmitCodeErrorEvent;
import com.biz.sjf.shuijingfangdms.fragment.home.GroupBuyFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.IncompleteTaskFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.QuestionnaireSurveyInfoFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SDInStorageDetailFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.ScanCodeOutFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SelectAllocationAndTransferSourceFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SelectBeginningCheckObjectFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SelectCheckModeFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SelectCustomerFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SelectDealerFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SelectResultGoodsModeFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.SelectStoreFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageNowFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageTipsDialogFragment;
import com.biz.sjf.shuijingfangdms.holder.HomeBannerViewHolder;
import com.biz.sjf.shuijingfangdms.holder.HomeListViewHolder;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.utils.NotificationsUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.HomeViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The view model is bound in onAttach, so mViewModel is ready before onViewCreated registers its
 * observers and starts the first request.
 */
public class HomeFragment extends BaseLiveDataFragment<HomeViewModel> {

    private RecyclerView mRecyclerView;
    /**
     * Holds the menu rows plus the banner header (and any footers), so header changes go through
     * this adapter too.
     */
    private BaseQuickAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    private HomeBannerViewHolder bannerViewHolder;
    /**
     * The last menu list built from the module data; it is replaced on each home-data delivery.
     */
    private List<HomeAndMyMenuEntity> menuList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must run before onViewCreated, which uses mViewModel right away.
        initViewModel(HomeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout has to contain the refreshLayout and list ids that onViewCreated
        // looks up.
        return inflater.inflate(R.layout.mian_home_and_reportse_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.main_home);
        // Clears the toolbar navigation icon that the base fragment's toolbar would otherwise
        // show.
        mToolbar.setNavigationIcon(null);

        refreshLayout = findViewById(R.id.refreshLayout);

        mRecyclerView = findViewById(R.id.list);

        // Four menu entries per row, so eight entries fill two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(), 4));

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<HomeAndMyMenuEntity>(R.layout.home_menu_item,
                (holder, entity) -> {
                    holder.setText(R.id.name, entity.name);
                    holder.setImageResource(R.id.icon, entity.image);

                    TextView badge = holder.getView(R.id.icon_text);

                    // The badge is shown only for a non-empty count other than "0": "3" shows "3",
                    // while "0", an empty string or null hides it.
                    if (!TextUtils.isEmpty(entity.getNum()) && !"0".equals(entity.getNum())) {
                        badge.setVisibility(View.VISIBLE);
                        badge.setText(entity.getNum());
                    } else {
                        badge.setVisibility(View.GONE);
                    }
                }));

        // The spinner is hidden by the home-data observer below, which runs for both null and
        // non-null results.
        getBaseActivity().setProgressVisible(true);
        mViewModel.getHomeDataInfo();
        // Every delivery first stops the pull-to-refresh animation and hides the spinner, even a
        // null one. Only non-null data rebuilds the menu and replaces the banner.
        mViewModel.getHomeData().observe(this, entity -> {
            refreshLayout.finishRefresh();
            getBaseActivity().setProgressVisible(false);
            if (entity == null)
                return;
            menuList = mViewModel.getMenu(entity.getModule());
            mAdapter.setNewData(menuList);

            initBanner(entity);
            // The empty list makes initList return at once, so no footer rows are added.
            initList(Lists.newArrayList());
        });

        // Entries are dispatched by their display name, so onItemClick must match the same string
        // resources that the menu names come from.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            if (adapter.getItem(position) instanceof HomeAndMyMenuEntity) {
                onItemClick(((HomeAndMyMenuEntity) adapter.getItem(position)).name);
            }
        });


        // The refresh animation is stopped by the home-data observer once the new data arrives.
        refreshLayout.setOnRefreshListener(layout -> {
            mViewModel.getHomeDataInfo();
            mViewModel.messageAlert();
        });
        // If an unfinished task exists (non-empty objName), it is always opened first, whatever
        // mType is. Otherwise the mType that started the lookup picks the next screen. Types
        // other than warehousing, stock check, returns and opening check do nothing here.
        mViewModel.getIncompleteTaskEntity().observe(this, entity -> {
            // The spinner was shown by whichever onItemClick branch started this lookup.
            getBaseActivity().setProgressVisible(false);
            if (entity != null && !TextUtils.isEmpty(entity.getObjName())) {
                // The pending task screen gets mType, so it knows which flow the unfinished task
                // belongs to.
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), IncompleteTaskFragment.class, mType);
            } else if (mType == Config.SCAN_CODE_WAREHOUSING) {
                // Opens the scanner directly in warehousing mode when no unfinished task exists.
                IntentBuilder.Builder().setClass(getActivity(), ScanCodeActivity.class)
                        .putExtra("KEY_PARAMS1", Config.SCAN_CODE_WAREHOUSING)
                        .startActivity();
            } else if (mType == Config.SCAN_CODE_CHECK) {
                getBaseActivity().setProgressVisible(true);
                // A stock check fetches the first page of agents (20 rows). The spinner is shown
                // again because it was just hidden above.
                mViewModel.getAgentList(new HashMap<String, Object>() {{
                    put("page", 1);
                    put("rows", 20);
                }});
            } else if (mType == Config.SCAN_CODE_RETURN_GOODS) {
                // Return goods continues to the mode selection screen.
                FragmentParentActivity.startActivity(getBaseActivity(), SelectResultGoodsModeFragment.class);
            } else if (mType == Config.SCAN_CODE_BEGINNING_CHECK) {
                // Beginning check waits for the object list; the observer below decides the next
                // step.
                mViewModel.getBeginningCheckObjectListInfo();
            }
        });
        // The agent-list result picks the stock-check path: true opens customer selection, false
        // opens check-mode selection.
        mViewModel.getCustomerLiveData().observe(this, hasAgents -> {
            getBaseActivity().setProgressVisible(false);
            if (hasAgents) {
                FragmentParentActivity.startActivity(getBaseActivity(), SelectCustomerFragment.class);
            } else {
                FragmentParentActivity.startActivity(getBaseActivity(), SelectCheckModeFragment.class);
            }
        });

        // Zero objects shows a toast and nothing opens. Exactly one object skips the chooser and
        // passes its code to the scanner as KEY_PARAMS3. Two or more open the chooser screen.
        mViewModel.getBeginningCheckObjectList().observe(this, list -> {
            getBaseActivity().setProgressVisible(false);
            if (Lists.isEmpty(list))
                ToastUtils.showLong(getBaseActivity(), R.string.home_menu_beginning_check_toast);
            else if (list.size() == 1) {
                IntentBuilder.Builder()
                        .setClass(getActivity(), ScanCodeActivity.class)
                        .putExtra("KEY_PARAMS1", Config.SCAN_CODE_BEGINNING_CHECK)
                        .putExtra("KEY_PARAMS3", list.get(0).getCode())
                        .startActivity();
            } else {
                FragmentParentActivity.startActivity(getBaseActivity(), SelectBeginningCheckObjectFragment.class);
            }
        });

        // Checked each time the view is created. When notifications are off, the dialog's confirm
        // action asks for the permission.
        if (!NotificationsUtils.isNotificationEnabled(getActivity())) {
            HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt),
                    getString(R.string.login_open_notification), getString(R.string.common_confirm), o -> {
                        NotificationsUtils.requestPermission(getActivity());
                    });

        }

        // Each message with non-empty content opens its own dialog, so a list of three such
        // messages gives three dialogs. Messages without content are skipped.
        mViewModel.messageAlert.observe(this, entity -> {
            if (entity == null)
                return;

            List<MessageAlertItemEntity> messageList = entity.getMessageList();
            if (messageList != null) {
                for (MessageAlertItemEntity itemEntity : messageList) {
                    if (!TextUtils.isEmpty(itemEntity.getMessageContent())){
                        MessageTipsDialogFragment.Companion.openDialog(getBaseActivity(),
                                itemEntity.getMessageId(), itemEntity.getMessageTitle(), itemEntity.getMessageContent());
                    }
                }
            }
            // Resetting to null means a later re-observation does not reopen the same dialogs. The
            // resulting null delivery stops at the guard above.
            mViewModel.messageAlert.postValue(null);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Alerts are fetched on every resume, so returning to the home screen can show new
        // dialogs.
        mViewModel.messageAlert();
    }

    private void initBanner(HomeDataEntity entity) {
        // Existing headers are removed first, so repeated home-data loads keep a single banner.
        mAdapter.removeAllHeaderView();
        bannerViewHolder = HomeBannerViewHolder.createBannerViewHolder(getContext(), entity.getBanner());
        mAdapter.addHeaderView(bannerViewHolder.getItemView());
    }

    /**
     * A null or empty list adds nothing. Otherwise a blank 10sp TextView spacer goes in first,
     * then one footer row per entity, each with a click callback that does nothing.
     */
    private void initList(List<HomeListEntity> list) {
        if (Lists.isEmpty(list))
            return;
        TextView view = new TextView(getContext());
        view.setTextSize(10);
        mAdapter.addFooterView(view);

        for (HomeListEntity entity : list) {
            mAdapter.addFooterView(HomeListViewHolder.createViewHolder(getContext(), entity, (view1, position) -> {

            }).getItemView());

        }
    }

    /**
     * The flow chosen by the last onItemClick. It must be set before getIncompleteTaskEntityInfo
     * is called, because the incomplete-task observer reads it when the response arrives. It is 0
     * until a flow is chosen.
     */
    private int mType;

    /**
     * A title that is empty or matches none of the string resources does nothing. The string
     * resource passed to getIncompleteTaskEntityInfo differs per flow.
     */
    private void onItemClick(String title) {
        if (TextUtils.isEmpty(title))
            return;
        if (TextUtils.equals(title, getString(R.string.home_menu_scan_code_out))) {
            FragmentParentActivity.startActivity(getBaseActivity(), ScanCodeOutFragment.class);
        } else if (TextUtils.equals(title, getString(R.string.fragment_group_buy))) {
            FragmentParentActivity.startActivity(getBaseActivity(), GroupBuyFragment.class);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_scan_code_warehousing))) {
            // SD and T1T2 users go straight to the in-storage detail screen, with KEY_BOOLEAN true
            // only for T1T2. Everyone else first goes through the incomplete-task check with the
            // warehousing type.
            if (Config.isSD() || Config.isT1T2()) {
                // SD and T1T2 users skip the incomplete-task check. KEY_BOOLEAN is true only for
                // T1T2.
                IntentBuilder.Builder()
                        .putExtra("KEY_BOOLEAN", Config.isT1T2())
                        .startParentActivity(getActivity(), SDInStorageDetailFragment.class);
            } else {
                getBaseActivity().setProgressVisible(true);
                mType = Config.SCAN_CODE_WAREHOUSING;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_scan_code_warehousing);
            }
        } else if (TextUtils.equals(title, getString(R.string.home_menu_inventory_check))) {
            // A confirmation dialog comes first. Only the second callback sets the stock-check
            // type and starts the lookup; the first callback does nothing.
            HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt), getString(R.string.home_check_info), o -> {

            }, o -> {
                getBaseActivity().setProgressVisible(true);
                mType = Config.SCAN_CODE_CHECK;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_inventory_check);
            });
        } else if (TextUtils.equals(title, getString(R.string.home_menu_goods_allocation))) {
            // Allocation and ownership transfer open the same source-selection screen, told apart
            // by the int argument.
            FragmentParentActivity.startActivityWithInt(getBaseActivity(), SelectAllocationAndTransferSourceFragment.class, Config.SCAN_CODE_ALLOCATION);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_goods_ownership_transfer))) {
            FragmentParentActivity.startActivityWithInt(getBaseActivity(), SelectAllocationAndTransferSourceFragment.class, Config.SCAN_CODE_TRANSFER);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_order_form_management))) {
        } else if (TextUtils.equals(title, getString(R.string.home_menu_return_goods_management))) {
            // Return goods always goes through the incomplete-task check.
            getBaseActivity().setProgressVisible(true);
            mType = Config.SCAN_CODE_RETURN_GOODS;
            mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_return_goods);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_bar_code_source))) {
            // Traceability scanning opens its activity directly, with no extras.
            IntentBuilder.Builder().setClass(getActivity(), TraceabilityScanActivity.class).startActivity();
        } else if (TextUtils.equals(title, getString(R.string.home_menu_barcode_query))) {
            IntentBuilder.Builder().setClass(getActivity(), BarcodeInfoQueryActivity.class).startActivity();
        } else if (TextUtils.equals(title, getString(R.string.home_menu_questionnaire_survey))) {
            FragmentParentActivity.startActivity(getBaseActivity(), QuestionnaireSurveyInfoFragment.class);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_store_manage))) {
            FragmentParentActivity.startActivity(getBaseActivity(), SelectStoreFragment.class);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_beginning_check))) {
            // Beginning check goes through the incomplete-task check first. If no task is pending,
            // the object-list request follows.
            getBaseActivity().setProgressVisible(true);
            mType = Config.SCAN_CODE_BEGINNING_CHECK;
            mViewModel.getIncompleteTaskEntityInfo(R.string.beginning_check_incomplete_scan_code);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_scan_code_in))) {
            // Same handling as the warehousing entry above, including its mType.
            if (Config.isSD() || Config.isT1T2()) {
                // Same as the warehousing entry: SD and T1T2 go straight to the detail screen, and
                // others use the warehousing mType.
                IntentBuilder.Builder()
                        .putExtra("KEY_BOOLEAN", Config.isT1T2())
                        .startParentActivity(getActivity(), SDInStorageDetailFragment.class);
            } else {
                getBaseActivity().setProgressVisible(true);
                mType = Config.SCAN_CODE_WAREHOUSING;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_scan_code_warehousing);
            }
        } else if (TextUtils.equals(title, getString(R.string.home_menu_num_inventory_check))) {
            // Number inventory check goes straight to dealer selection, with no task check.
            IntentBuilder.Builder().startParentActivity(getActivity(), SelectDealerFragment.class);
        } else if (TextUtils.equals(title, getString(R.string.home_menu_message_now))) {
            IntentBuilder.Builder().startParentActivity(getActivity(), MessageNowFragment.class);
        }
    }


    @Subscribe
    public void onMessageEvent(SubmitCodeErrorEvent event) {
        if (event != null) {
            error(event.msg);
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshHomeMenuEvent event) {
        if (event != null) {
            mViewModel.getHomeDataInfo();
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

}
