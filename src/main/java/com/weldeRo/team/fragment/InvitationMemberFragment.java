/*
 * Lets the user pick contacts to invite to a team from a paged contact list that grows with each
 * pull from the bottom. Pages are added to contacts. getContactsAfterFilter then rebuilds
 * validContacts without anyone whose user id is in filterIds, and the adapter shows that filtered
 * list. Checked states are stored in checkedMap by row position, and currentHasChoose turns those
 * positions back into contacts. Tapping the search bar hands off to a search page through the host
 * activity, and onResume restores the view when the user comes back.
 */
package com.weldeRo.team.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.DAL.ContactRequirDAL;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.team.IChooseable;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationMemberFragment extends ModuleTeamFragment implements IChooseable {
    //参数
    public static final String ARGUMENT2 = "argument2";

    //page resource
    private View mainFace;
    //ui
    //avalibale contacts
    private PullToRefreshListView mAvaliableLv;
    //avaliable contacts adapter
    private AvaliableAdapter mAvaliableAdapter;

    /**
     * User ids that must not appear in the list; when null or empty, no contact is filtered out.
     */
    private int[] filterIds;//已在队伍中的用户ID列表

    //page data
    private List<ContactBookItem> contacts = new ArrayList<>();
    /**
     * When there are filter ids, this list is cleared and refilled in place so the adapter's
     * reference stays valid. Without filter ids it becomes the contacts list itself.
     */
    private List<ContactBookItem> validContacts = new ArrayList<>();//过滤后的列表集合
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> checkedMap = new HashMap<>();//选中集合
    /**
     * Page size for every contact request; with 30 contacts loaded, the next pull asks for offset
     * 30.
     */
    private static final int DEFAULT_PAGE_COUNT = 30;      //默认请求数据个数

    public static InvitationMemberFragment getInstance(TeamInfoModel teamInfo, int[] filterIds) {
        Bundle b = new Bundle();
        b.putSerializable("argument", teamInfo);
        b.putIntArray(ARGUMENT2, filterIds);
        InvitationMemberFragment fragment = new InvitationMemberFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments filterIds stays null, and the filter then keeps every contact.
        if (getArguments() != null)
            filterIds = getArguments().getIntArray(ARGUMENT2);
    }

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

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**
         * 可选邀请列表（Pull To Refresh List View）
         */
        if (mainFace != null && mainFace.getParent() != null) {
            ((ViewGroup) mainFace.getParent()).removeView(mainFace);
        } else {
            // First creation, or a kept view with no parent: inflate and wire everything. The
            // filter runs before the adapter is built so the adapter gets the right list object.
            mainFace = inflater.inflate(R.layout.fragment_invitation_member_layout, null);

            //on search click
            mainFace.findViewById(R.id.searchOutterLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toSearchFragmentForeplay(mainFace);
                }
            });

            //被搜索查询的数据面板
            setViews(mainFace.findViewById(R.id.getNearLoadingLayout), mainFace.findViewById(R.id.getNearFailLayout), mainFace.findViewById(R.id.invitationMemNormalLayout));
            mAvaliableLv = (PullToRefreshListView) mainFace.findViewById(R.id.invitationMemAvaliableLv);
            initPullToRefreshLv();
            getContactsAfterFilter();
            mAvaliableLv.setAdapter(mAvaliableAdapter = new AvaliableAdapter(mAttachActivity, validContacts));
        }
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果是从搜索页面返回。则重新设置其内容显示页
        actionBackFromSearch();
        // Only the first page is requested while nothing is loaded, so returning from the search
        // page or another resume does not fetch again.
        if (contacts.size() == 0) {
            test();
        }
    }

    /**
     * control pull to refresh list view
     */
    private void initPullToRefreshLv() {
        defaultCustomPullRefresh(mAvaliableLv, IPullToRefresh.Mode.PULL_FROM_END);

        mAvaliableLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                // The offset is the count of all loaded contacts before filtering, so filtered-out
                // users still advance the paging. args[0] is a result code, and on 0 args[1] holds
                // the new page.
                ContactRequirDAL.getInstance().requirContacts("", null, contacts.size(), DEFAULT_PAGE_COUNT, true, new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... args) {
                        // The refresh component is told before the code is checked, so the pull
                        // animation ends on both success and failure.
                        defaultRefreshCompoment.onResultBack(1, "", "", args);
                        int errCode = (int) args[0];
                        switch (errCode) {
                            case 0:
                                //存放数据
                                List<ContactBookItem> cbs = (List<ContactBookItem>) args[1];
                                // Appends the page and then filters again over all contacts, which
                                // rebuilds validContacts in place before the adapter is notified.
                                contacts.addAll(cbs);
                                getContactsAfterFilter();
                                mAvaliableAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the first page at offset 0. A result code of 0 shows the list; any other code shows
     * the failure face.
     */
    private void test() {
        //show loading
        showLoadingFace(getString(R.string.TeamLoadingInvitationableMem));
        ContactRequirDAL.getInstance().requirContacts("", null, 0, DEFAULT_PAGE_COUNT, true, new WebInteractionController.Function() {
            @Override
            public void callback(Object... args) {
                // Here the normal face is shown before filtering, and the adapter is notified
                // afterwards so it sees the new list.
                int eCode = (int) args[0];
                switch (eCode) {
                    case 0:
                        //存放数据
                        List<ContactBookItem> entity = (List<ContactBookItem>) args[1];
                        contacts.addAll(entity);
                        //show normal face
                        showNormalFace();
                        getContactsAfterFilter();
                        mAvaliableAdapter.notifyDataSetChanged();
                        break;
                    default:
                        //show fail face
                        mainFace.findViewById(R.id.getNearLoadingLayout).setVisibility(View.GONE);
                        mainFace.findViewById(R.id.invitationMemNormalLayout).setVisibility(View.GONE);
                        mainFace.findViewById(R.id.getNearFailLayout).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * 可选邀请过滤
     */
    private void getContactsAfterFilter() {
        // With no filter ids, validContacts becomes the same list as contacts, so later additions
        // to contacts show up without copying.
        if (filterIds == null || filterIds.length == 0) validContacts = contacts;
        else {
            boolean mark;
            validContacts.clear();
            // Each contact is compared against every filter id and kept only if none matches. With
            // filterIds {5, 9} and contacts with ids 3, 5 and 7, the result is 3 and 7.
            for (ContactBookItem contact : contacts) {
                mark = true;
                for (int filterId : filterIds) {
                    if (filterId == contact.getUserId()) mark = false;
                }
                if (mark) validContacts.add(contact);
            }
        }
    }

    @Override
    protected void actionBehindForeplay() {
        super.actionBehindForeplay();
        //show search page , so hide the detail
        if (mAttachActivity instanceof IFragmentSwitcher) {
            //hide detail fragment
            ((IFragmentSwitcher) mAttachActivity).showDetails(1, true);
        }
    }

    @Override
    public List<ContactBookItem> currentHasChoose() {
        // Delegates to the adapter, so it is only valid once onCreateView has created the adapter.
        return mAvaliableAdapter.getChooseItems();
    }

    @SuppressLint("InflateParams")
    class AvaliableAdapter extends BaseAdapter {
        private List<ContactBookItem> avaliableContacts;
        //adapter context
        private Context context;

        /**
         * Only positions mapped to true are returned, and each one is looked up in the filtered
         * list the adapter holds, so the result follows the order of the map's keys.
         */
        public List<ContactBookItem> getChooseItems() {
            List<ContactBookItem> chooses = new ArrayList<>();
            for (int pos : checkedMap.keySet()) {
                if (checkedMap.get(pos))
                    chooses.add(avaliableContacts.get(pos));
            }
            return chooses;
        }

        public AvaliableAdapter(Context c, List<ContactBookItem> datas) {
            context = c;
            // Keeps the list reference, not a copy, so in-place updates to validContacts appear
            // after notifyDataSetChanged.
            avaliableContacts = datas;
        }

        @Override
        public int getCount() {
            return avaliableContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return avaliableContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int postion, View convert, ViewGroup parent) {
            ViewHolder viewHolder;
            ContactBookItem data = avaliableContacts.get(postion);
            if (convert == null) {
                convert = LayoutInflater.from(context).inflate(R.layout.view_item_avaliable_contact, null);
                View innerLayout = convert.findViewById(R.id.avaliContactInnerLayout);
                // The inner layout gets a height of 90 through the shared layout helper; unlike
                // the deployment rows, no screen rate is applied here.
                UnifiedStyleActivity.customViewLayoutParams(innerLayout, 0, 90, new Pair<>(false, true));
                //如果是第一次初始化。则初始化视图
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convert.findViewById(R.id.invitationMemCB);
                viewHolder.avatarIv = (ImageView) convert.findViewById(R.id.invitationMemContactAvatarIv);
                viewHolder.nameTv = (TextView) convert.findViewById(R.id.invitationMemContactNameTv);
                final ViewHolder holder = viewHolder;
                // The listener reads the row position from the checkbox tag, which each bind sets
                // to the row's current position. A recycled checkbox therefore writes to the right
                // key.
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        addAnimation(holder.checkBox);
                        checkedMap.put((int) buttonView.getTag(), isChecked);
                    }
                });
                convert.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convert.getTag();

            //赋数据
            viewHolder.nameTv.setText(data.getFullNickName());
            viewHolder.avatarIv.setTag(data.getAvatarUrl());
            // The position tag must be set before setChecked below, because a state change fires
            // the listener, which stores it under this tag.
            viewHolder.checkBox.setTag(postion);
            loadUserAvatar(data.getAvatarUrl(), viewHolder.avatarIv);
            // Restores the stored state for this position, or unchecked when there is none. If the
            // recycled checkbox changes state here, the listener runs, stores that same value and
            // plays the animation.
            if (checkedMap.containsKey(postion)) {
                viewHolder.checkBox.setChecked(checkedMap.get(postion));
            } else viewHolder.checkBox.setChecked(false);
            //事件
            convert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            return convert;
        }

        private void addAnimation(View view) {
            // Fourteen keyframes: the scale grows from 0.5 to 1.3 and settles back to 1.0.
            float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
            AnimatorSet set = new AnimatorSet();
            // The same keyframes drive scaleX and scaleY together, so the checkbox grows evenly
            // during the 150 ms animation.
            set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),
                    ObjectAnimator.ofFloat(view, "scaleY", vaules));
            set.setDuration(150);
            set.start();
        }

        /**
         * Caches the row's views in the row's tag; the row click handler reads it back to reach
         * the checkbox.
         */
        class ViewHolder {
            CheckBox checkBox;
            ImageView avatarIv;
            TextView nameTv;
        }
    }
}
