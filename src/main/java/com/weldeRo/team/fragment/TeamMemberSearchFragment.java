/*
 * Searches a team's members by keyword and lists each match with its nickname, a call button and a
 * marker that is shown when the member is not a friend. onCreateView inflates the layout and
 * registers the loading, failure and result views. onResume builds the search component and binds
 * one adapter to the reseacherResultMems list. A search passes through onSearch to
 * searchKeywordMems and TeamCompoment.getTeamMembers, whose listener refills that list in place
 * and calls notifyDataSetChanged. Because the adapter keeps a reference to the same list, the rows
 * update without rebinding; onResume needs the view from onCreateView, and onCancel needs the
 * searchHelper set in onResume.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.component.CallCompoment;
import com.weldeRo.component.SearchComponet;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  战队成员搜索页面
  */
public class TeamMemberSearchFragment extends ModuleTeamFragment implements SearchComponet.ISearchOption
{
    private View mainFace;
    private SearchComponet searchHelper;
    private ListView searchResultLv;
    private TeamMemSearchResultAdapter mAdapter;
    /**
     * Shared with the adapter by reference and only changed with clear and addAll, so the adapter
     * always sees the current results; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<ContactBookItem> reseacherResultMems = new ArrayList<>();


    public interface Agrs
    {
        String AGR_NORMAL_SHOW = "agr_normalShow";
        String AGR_CHOOSE_TO_GAME = "agr_chooseToGame";
    }

    /**
     * Stores the team in the arguments Bundle under "argument", the same key the manager search
     * fragment uses.
     */
    public static TeamMemberSearchFragment getInstance(TeamInfoModel aimTeamInfo)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument",aimTeamInfo);
        TeamMemberSearchFragment resultFragment = new TeamMemberSearchFragment();
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    @Override
    public String getTheme()
    {
        return null;
    }

    @Override
    public void onModuleStart()
    {

    }

    @Override
    public View getMainFace()
    {
        return mainFace;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mainFace = inflater.inflate(R.layout.fragment_teammember_search_layout, null);
        setViews(mainFace.findViewById(R.id.getContactLoadingLayout), mainFace.findViewById(R.id.getContactFailLayout), mainFace.findViewById(R.id.teamMemSearchResultLv));
        searchResultLv = (ListView) mainFace.findViewById(R.id.teamMemSearchResultLv);
        return mainFace;
    }

    @Override
    public void onResume()
    {
        // The search component and adapter are set up before super.onResume; each resume binds a
        // new adapter over the same list, so results from an earlier search stay visible after
        // returning to the page.
        searchHelper = new SearchComponet(mainFace.findViewById(R.id.searchOutterLayout));
        searchHelper.setInputHint(getString(R.string.TeamHintMemberSearch));
        searchHelper.setOnSearchOptionListener(this);
        mAdapter = new TeamMemSearchResultAdapter(mAttachActivity, reseacherResultMems);
        searchResultLv.setAdapter(mAdapter);
        super.onResume();
    }

    @Override
    public void onCancel()
    {
        searchHelper.hideSoftInput();
        if (mAttachActivity instanceof IFragmentSwitcher)
        {
            ((IFragmentSwitcher) mAttachActivity).showDetails(0, false);
        }
    }

    @Override
    public void onSearch(String keyWords, WebInteractionController.Function callback)
    {
        // query mems
        searchKeywordMems(keyWords, callback);
    }

    private void searchKeywordMems(String keywords, final WebInteractionController.Function callback)
    {
        showLoadingFace("正在搜索战队成员...");
        // With no team set, no request is sent, the loading face stays and the search callback is
        // never called.
        if (mTeamInfo != null)
        {
            TeamCompoment.getTeamMembers(mTeamInfo.getId(), keywords, new WebInteractionController.OnResultListener()
            {
                @Override
                public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim)
                {
                    // 0 tells the search component the query succeeded and 1 that it failed.
                    // onNull reports a failure.
                    callback.callback(0);
                    // The normal face is shown first, and an empty result then replaces it with
                    // the "not found" face. notifyDataSetChanged runs in both cases, so a search
                    // that finds 0 members after one that found 3 leaves the list with 0 rows.
                    showNormalFace();
                    TeamCompoment.TeamMembers mems = (TeamCompoment.TeamMembers) aim;
                    reseacherResultMems.clear();
                    reseacherResultMems.addAll(mems.getMembers());
                    if (reseacherResultMems.size()==0)
                        showLoadFailFace(null, 2, "未搜索到相关成员");
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNull(int errCode, String msg)
                {
                    callback.callback(1);
                    showLoadFailFace(null, 2, "未搜索到相关成员");
                }

                @Override
                public void onFaile(int errCode, String errMsg)
                {
                    callback.callback(1);
                    // Failure passes 1 as the second argument where the empty cases pass 2, and
                    // takes its text from a string resource instead of a literal.
                    showLoadFailFace(null, 1, R.string.TeamSearchMemsFail);
                }
            });
        }
    }

    /**
     * 搜索结果成员列表适配器
     */

    class TeamMemSearchResultAdapter extends BaseAdapter
    {
        private List<ContactBookItem> mDataSrc;
        private Context mContext;

        public TeamMemSearchResultAdapter(Context context, List<ContactBookItem> dataSrc)
        {
            this.mContext = context;
            this.mDataSrc = dataSrc;
        }

        @Override
        public int getCount()
        {
            // A null source counts as 0 rows, but getItem does not guard against null.
            return mDataSrc == null ? 0 : mDataSrc.size();
        }

        @Override
        public Object getItem(int postion)
        {
            return mDataSrc.get(postion);
        }

        @Override
        public long getItemId(int postion)
        {
            // Every row reports id 0, so no code may tell rows apart by item id.
            return 0;
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(int postion, View convert, ViewGroup parent)
        {
            final ContactBookItem currentModel = (ContactBookItem) getItem(postion);
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHolder stored as the row's tag, so recycled rows skip the
            // findViewById lookups.
            if (convert==null){
                convert =  LayoutInflater.from(mContext).inflate(R.layout.view_item_team_mem, null);
                viewHolder = new ViewHolder();
                viewHolder.AvatarIv = (ImageView) convert.findViewById(R.id.contactBookAvatarIv);
                viewHolder.addToFriendIv = (ImageView) convert.findViewById(R.id.TeamMemIsFriendMark);
                viewHolder.callIv = (ImageView) convert.findViewById(R.id.contactBookCallIv);
                viewHolder.memberNicknameTv = (TextView) convert.findViewById(R.id.contactBookNickAndLevelTv);
                convert.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convert.getTag();
            }

            // The avatar URL, phone number and user id are stored as tags on the row's views and
            // overwritten on each bind, so a recycled row carries the current member's values.
            viewHolder.AvatarIv.setTag(currentModel.getAvatarUrl());
            viewHolder.callIv.setTag(currentModel.getPhoneNo());
            viewHolder.addToFriendIv.setTag(currentModel.getUserId());
            viewHolder.memberNicknameTv.setText(currentModel.getNickName());

            // set3 电话
            viewHolder.callIv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The number is read from the view's tag at click time, not captured when the
                    // listener is made, so after recycling the call goes to the member now shown
                    // in that row.
                    String tel = (String) view.getTag();
                    CallCompoment.callSomeone(mContext, tel);
                }
            });
            // A value of 1 hides the marker and any other value shows it; INVISIBLE keeps the
            // marker's space, so the row layout does not shift.
            if (currentModel.getIsFriend() == 1)
                viewHolder.addToFriendIv.setVisibility(View.INVISIBLE);
            else
                viewHolder.addToFriendIv.setVisibility(View.VISIBLE);

            return convert;
        }

        /**
         * Caches the four child views of one row so each bind can reach them without looking them
         * up again.
         */
        class ViewHolder
        {
            ImageView AvatarIv, addToFriendIv, callIv;
            TextView memberNicknameTv;
        }

    }
}
