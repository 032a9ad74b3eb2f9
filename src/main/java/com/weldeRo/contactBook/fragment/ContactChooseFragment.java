/*
 * Shows a list of friends, or of one team's members, to pick from, and returns the picked contact
 * to the hosting activity. onCreate chooses the data source from the operation type in the
 * arguments, and onCreateView builds the pull-to-refresh list. onResume binds an adapter over the
 * shared contacts list and loads the first page only when that list is still empty. Each load
 * appends to contacts, strips the excluded ids, then notifies the adapter; pull-up paging also
 * counts the removed rows, so the next offset stays aligned with the server. Avatars load in
 * getView until the list is first scrolled, then only for the visible rows when scrolling stops.
 */
package com.weldeRo.contactBook.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.DAL.BaseDAL;
import com.weldeRo.DAL.ContactRequirDAL;
import com.weldeRo.DAL.TeamMemberRequirDAL;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用联系人选择Fragment<br/>
 * <code>typeName:</code>
 * <ul>
 * <li><code>T_CONTACT_CHOOSE</coe> 表示从我的好友中选择</li>
 * <li><code>T_TEAMMEMBER_CHOOSE</coe> 从组队成员中选择</li>
 * </ul>
 * <p>选择结果回调通过onActivityResult(requestCode,resultCode,data) <br/>返回
 * 结果键值为<code>finish_action</code><br/>
 * <code> 结果值对象为</code><b><code>ContactBookItem</code></b>
 *
 *
 */
public class ContactChooseFragment extends ModuleFragment implements AbsListView.OnScrollListener {

    private final static String TAG = "ContactChooseFragment";

    // ---------------------- modle
    private static final String ARGUMENT = "argument";
    /**
     * Bundle keys: ARGUMENT holds the operation type, ARGUMENT2 the user ids to exclude and
     * ARGUMENT3 the team id; the search fragment uses the same three key strings.
     */
    private static final String ARGUMENT2 = "argument2";
    private static final String ARGUMENT3 = "argument3";
    /**
     * Holds every loaded row after filtering; the adapter is given this same list object, so
     * appending here and then calling notifyDataSetChanged is how new rows appear.
     */
    private List<ContactBookItem> contacts = new ArrayList<ContactBookItem>();

    /**
     * Chosen once in onCreate: ContactRequirDAL for T_CONTACT_CHOOSE and TeamMemberRequirDAL for
     * T_TEAMMEMBER_CHOOSE; any other type leaves it null.
     */
    private BaseDAL mDal;
    /**
     * Read from the arguments only in team mode, so it stays 0 for contact choosing.
     */
    private int teamId;
    /**
     * Raw list positions from onScroll with the pull header counted, and endIndex exclusive;
     * onScrollStateChanged shifts both by one before they index contacts.
     */
    private int startIndex, endIndex;
    /**
     * False from each onResume until the first scroll-state change; while false the adapter loads
     * every avatar in getView, and after that only pageImgLoad loads them.
     */
    private Boolean isInit = false;
    private List<Integer> filterIds;
    /**
     * Running count of rows dropped by filterData; pull-up requests start at contacts.size() +
     * removeCount, so the offset covers rows already fetched but hidden. Example: the first page
     * brings 30 rows and 2 are filtered out, so contacts holds 28 and the next page starts at 28 +
     * 2 = 30.
     */
    private int removeCount;
    /**
     * Page size for both the first contact page and each pull-up page.
     */
    private static final int DEFAULT_PAGE_COUNT = 30;

    // ---------------------- view
    private View mainFace;
    private PullToRefreshListView mAvaliableLv;
    private ContactsAvaliableAdapter mAvaliableAdapter;

    // --------------------- 操作类型
    public static final int T_CONTACT_CHOOSE = 1;
    public static final int T_TEAMMEMBER_CHOOSE = 2;

    /**
     * operateType should be T_CONTACT_CHOOSE or T_TEAMMEMBER_CHOOSE; uids may be null for no
     * exclusions, and teamid is only read in team mode.
     */
    public static ContactChooseFragment getInstance(int operateType, ArrayList<Integer> uids, int teamid) {
        Bundle arg = new Bundle();
        arg.putInt(ARGUMENT, operateType);
        arg.putIntegerArrayList(ARGUMENT2, uids);
        arg.putInt(ARGUMENT3, teamid);
        ContactChooseFragment resultFragment = new ContactChooseFragment();
        resultFragment.setArguments(arg);
        return resultFragment;
    }

    // ------------------- controller
    private String where = "";
    /**
     * Query filter handed to ContactRequirDAL for the first contact page and for every pull-up
     * page; the team branch of test() builds its own local filter instead.
     */
    private String[] whereArgs = new String[1];

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onModuleStart() {
    }

    @Override
    public View getMainFace() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from getInstance; without them getArguments() returns null and
        // the reads below fail.
        Bundle args = getArguments();
        int aimType = args.getInt(ARGUMENT);
        filterIds = args.getIntegerArrayList(ARGUMENT2);

        if (T_CONTACT_CHOOSE == aimType)
            mDal = ContactRequirDAL.getInstance();
        else if (T_TEAMMEMBER_CHOOSE == aimType) {
            mDal = TeamMemberRequirDAL.getInstance();
            teamId = args.getInt(ARGUMENT3);
        }
        removeCount = 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainFace = inflater.inflate(R.layout.fragment_choosecontact_layout, null);
        mAvaliableLv = (PullToRefreshListView) mainFace.findViewById(R.id.chooseMemberLv);
        mAvaliableLv.setOnScrollListener(this);
        mainFace.findViewById(R.id.searchOutterLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toSearchFragmentForeplay(mainFace);
            }
        });

        // Installs the header/footer creator and the pull-up handler; the mode chosen next decides
        // whether pull-up can fire at all.
        initPullToRefreshLv();
        // 设置下拉刷新模式 (a team's members all come at once: no more to pull up)
        mAvaliableLv.setMode(mDal instanceof TeamMemberRequirDAL ? IPullToRefresh.Mode.DISABLED : IPullToRefresh.Mode.PULL_FROM_END);
        // 绑定界面

        setViews(mainFace.findViewById(R.id.getNearLoadingLayout), mainFace.findViewById(R.id.getNearFailLayout), mainFace.findViewById(R.id.chooseMemNormalLayout));
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();
        actionBackFromSearch();
        // Each resume starts in the not-yet-scrolled state and builds a fresh adapter over the
        // existing contacts list, so rows already loaded reappear without a new request.
        isInit = false;
        mAvaliableLv.setAdapter(mAvaliableAdapter = new ContactsAvaliableAdapter(mAttachActivity, contacts, isInit));
        // Clicks are forwarded with the raw position, which counts the pull header; the adapter
        // takes one off.
        mAvaliableLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAvaliableAdapter.onItemClick(parent, view, position, id);
            }
        });
        // Only an empty list triggers the first-page load, so a list that was loaded but filtered
        // down to nothing is requested again on every resume.
        if (contacts.size() == 0) {
            test();
        }
    }

    // ***********************
    // 初始化 PULLTorefreshListView
    // ************************/
    private PullToRefreshCompoment2<ListView> refreshCompoment2;

    /**
     * The header is a PullToRefreshHeader and the footer a PullToRefreshFooter in EMPTY_NO_MORE
     * style. Pull-up always asks ContactRequirDAL for the next page, whatever the mode, and team
     * mode disables pulling.
     */
    private void initPullToRefreshLv() {
        mAvaliableLv.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                return headerOrFooter ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });
        refreshCompoment2 = new PullToRefreshCompoment2<ListView>(mAttachActivity, mAvaliableLv);
        mAvaliableLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                ContactRequirDAL.getInstance().requirContacts(where, whereArgs, contacts.size() + removeCount, DEFAULT_PAGE_COUNT, true, new WebInteractionController.Function() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void callback(Object... results) {
                        // The refresh component is handed every result, success or failure, before
                        // the list is touched.
                        refreshCompoment2.onResultBack(1, "", "", results);
                        int errCode = (int) results[0];
                        switch (errCode) {
                            case 0:
                                List<ContactBookItem> cbs = (List<ContactBookItem>) results[1];
                                // The new page is appended and then the whole list is filtered
                                // again; rows removed earlier are already gone, so removeCount
                                // grows only by newly found matches.
                                contacts.addAll(cbs);
                                filterData();
                                mAvaliableAdapter.notifyDataSetChanged();
                                break;

                            // On a non-zero code the list is left as it was.
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the first page and moves between the loading, empty and normal faces. Team mode asks
     * for all members of teamId, filtered by belongTeamId; contact mode asks for offset 0 with a
     * page of 30. An empty result after filtering shows the empty fail face, and any non-zero code
     * shows the load-failed one.
     */
    private void test() {

        showLoadingFace(getString(R.string.TeamLoadingInvitationableMem));
        if (mDal instanceof TeamMemberRequirDAL) {
            String where = "belongTeamId = ?";
            String tid = String.valueOf(teamId);
            String[] whereArgs = {tid};
            ((TeamMemberRequirDAL) mDal).requirTeamMembers(teamId, where, whereArgs, true, new WebInteractionController.Function() {

                @SuppressWarnings("unchecked")
                @Override
                public void callback(Object... results) {
                    int eCode = (int) results[0];
                    switch (eCode) {
                        case 0:
                            List<ContactBookItem> entity = (List<ContactBookItem>) results[1];
                            contacts.addAll(entity);
                            filterData();
                            // Emptiness is judged after filtering, so a team whose members are all
                            // excluded shows the empty face.
                            if (contacts.size() == 0)
                                showLoadFailFace(null, 2, "可选列表为空");
                            else {
                                showNormalFace();
                                mAvaliableAdapter.notifyDataSetChanged();

                            }

                            break;

                        default:
                            showLoadFailFace(null, 2, "加载失败");
                            break;
                    }
                }
            });
        } else {

            // 对于查询联系人
            mDal.requirContacts(where, whereArgs, 0, DEFAULT_PAGE_COUNT, true, new WebInteractionController.Function() {

                @SuppressWarnings("unchecked")
                @Override
                public void callback(Object... results) {
                    int eCode = (int) results[0];
                    switch (eCode) {
                        case 0:
                            List<ContactBookItem> entity = (List<ContactBookItem>) results[1];
                            contacts.addAll(entity);
                            filterData();
                            if (contacts.size() == 0)
                                showLoadFailFace(null, 2, "可选列表为空");
                            else {
                                showNormalFace();
                                mAvaliableAdapter.notifyDataSetChanged();
                            }

                            break;

                        default:
                            showLoadFailFace(null, 2, "加载失败");
                            break;
                    }
                }
            });
        }
    }

    /**
     * For each excluded id, removes the first contact with that user id and counts it; further
     * rows with the same id stay. The break right after remove ends that inner loop, so iteration
     * never goes on over the changed list. Cost grows with ids times contacts.
     */
    private void filterData() {
        if (filterIds != null && filterIds.size() > 0) {
            for (Integer uid : filterIds) {
                for (ContactBookItem item : contacts) {
                    if (item.getUserId() == uid.intValue()) {
                        contacts.remove(item);
                        removeCount++;
                        break;
                    }
                }
            }
        }
    }

    // **********************************************
    // 好友选择列表adapter
    // *********************************************/
    public static class ContactsAvaliableAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Replaced by the list passed to the constructor; rows are read from that shared list.
         */
        private List<ContactBookItem> dataSrc = new ArrayList<ContactBookItem>();
        /**
         * While false, getView loads each avatar itself; it is set to true through
         * setListScrollInit once the list scrolls.
         */
        private boolean isInit = false;

        public ContactsAvaliableAdapter(Context context, List<ContactBookItem> data, boolean isInit) {
            this.mContext = context;
            this.dataSrc = data;
            this.isInit = isInit;
        }

        @Override
        public int getCount() {
            return dataSrc.size();
        }

        @Override
        public Object getItem(int position) {
            // Item clicks read dataSrc directly, so no code here depends on getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            TextView nickNameTv;
            ImageView avatarIv;
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            ContactBookItem item = dataSrc.get(pos);
            // A row is inflated and sized only when no recycled view is given; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_choosecontact_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.chooseContactAvatarIv);
                viewHolder.nickNameTv = (TextView) convertView.findViewById(R.id.chooseContactNickTv);

                // Scales the inner layout height from 115 by BaseApplication.heightRate.
                UnifiedStyleActivity.customViewLayoutParams(convertView.findViewById(R.id.avaliContactInnerLayout), 0, (int)(115 * BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The avatar view is tagged with the URL on every bind, recycled rows included, so
            // pageImgLoad can find it with findViewWithTag.
            viewHolder.avatarIv.setTag(item.getAvatarUrl());
            if (!isInit) {
                loadUserAvatar(item.getAvatarUrl(), viewHolder.avatarIv);
            }
            viewHolder.nickNameTv.setText(item.getFullNickName());

            return convertView;
        }

        /**
         * Returns the clicked contact under "finish_action" with result code -1
         * (Activity.RESULT_OK) and finishes the host, so mContext has to be an Activity.
         */
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // 列表带下拉头部，位置需减一
            ContactBookItem item = dataSrc.get(pos - 1);
            Intent i = new Intent();
            i.putExtra("finish_action", item);
            ((Activity) mContext).setResult(-1, i);
            ((Activity) mContext).finish();
        }

        public void setListScrollInit(boolean init) {
            // Called from onScrollStateChanged on any scroll-state change.
            this.isInit = init;
        }

    }

    // ***************************************************************
    // OnscorllListener
    // ********************************************/
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible position 3 with 5 rows shown gives startIndex 3 and endIndex 8.
        this.startIndex = firstVisibleItem;
        this.endIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Any scroll-state change, not only idle, switches the adapter to scroll mode for the rest
        // of this resume.
        isInit = true;
        mAvaliableAdapter.setListScrollInit(isInit);
        if (scrollState == SCROLL_STATE_IDLE) {
            Log.v(TAG, "onScrollStateChanged : startIndex = " + startIndex + "endIndex = " + endIndex);
            // 列表带下拉头部，位置需减一
            pageImgLoad(startIndex - 1, endIndex - 1);
        }
    }

    /**
     * Loads avatars for contacts in [start, end). A negative index (the header) is skipped, and
     * the loop stops at the first index past the list. Example: startIndex 3 and endIndex 8 become
     * 2 and 7, loading contacts 2 to 6.
     */
    private void pageImgLoad(int start, int end) {

        for (int index = start; index < end; index++) {
            if (index >= 0) {
                if (index >= contacts.size()) {
                    return;
                }
                ContactBookItem item = contacts.get(index);
                UnifiedStyleActivity.loadUserAvatar(item.getAvatarUrl(), (ImageView) mAvaliableLv.findViewWithTag(item
                        .getAvatarUrl()));
            }
        }
    }

    // ****************************************************
    // FragmentBehindForeplay
    // ***************************************************/
    @Override
    protected void actionBehindForeplay() {
        super.actionBehindForeplay();
        // When hosted by an IFragmentSwitcher, asks it to showDetails(1, true); the search
        // fragment's cancel calls showDetails(0, false).
        if (mAttachActivity instanceof IFragmentSwitcher) {
            ((IFragmentSwitcher) mAttachActivity).showDetails(1, true);
        }
    }



}
