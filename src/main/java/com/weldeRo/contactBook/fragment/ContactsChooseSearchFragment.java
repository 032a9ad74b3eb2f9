/*
 * Searches friends or a team's members by keyword and lets the user pick one, returning it the
 * same way ContactChooseFragment does. The search component calls onSearch, which sends one
 * request for the first 50 matches. The listener replaces dataSrc, strips the excluded ids,
 * toggles the empty notice and refreshes the adapter. The adapter is ContactChooseFragment's own,
 * so a click sets the result and finishes the activity, while onCancel hides the keyboard and asks
 * the host for showDetails(0, false).
 */
package com.weldeRo.contactBook.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.component.SearchComponet;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactBookWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsChooseSearchFragment extends ModuleFragment implements SearchComponet.ISearchOption {

    /**
     * The same key strings ContactChooseFragment uses for its arguments.
     */
    private static final String ARGUMENT = "argument";
    private static final String ARGUMENT2 = "argument2";
    private static final String ARGUMENT3 = "argument3";

    /**
     * A string because it goes straight into the request parameter map; only the friends request
     * uses it.
     */
    private static final String P_DEFAULT_PAGE_COUNT = "50";

    private View mainFace;
    /**
     * T_CONTACT_CHOOSE or T_TEAMMEMBER_CHOOSE from ContactChooseFragment; decides which request
     * searchOnContactChoose sends.
     */
    private int chooseSearchType;
    /**
     * Read only in team mode and stays 0 otherwise.
     */
    private int teamId;
    private List<Integer> filterIds = null;

    private SearchComponet mSearchComponet;

    /**
     * Shared with the adapter; each search result clears and refills this same list.
     */
    private List<ContactBookItem> dataSrc = new ArrayList<>();

    private ListView searchResultLv;
    private TextView searchResultIsNullTv;
    private ContactSearchResultAdapter searchResultAdapter;


    /**
     * Same contract as ContactChooseFragment.getInstance: uids may be null, and tid is only read
     * in team mode.
     */
    public static ContactsChooseSearchFragment getInstance(int aimType, ArrayList<Integer> uids, int tid) {
        Bundle arg = new Bundle();
        arg.putInt(ARGUMENT, aimType);
        arg.putIntegerArrayList(ARGUMENT2, uids);
        arg.putInt(ARGUMENT3, tid);
        ContactsChooseSearchFragment resultFragment = new ContactsChooseSearchFragment();
        resultFragment.setArguments(arg);
        return resultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.chooseSearchType = bundle.getInt(ARGUMENT);
        this.filterIds = bundle.getIntegerArrayList(ARGUMENT2);
        if (ContactChooseFragment.T_TEAMMEMBER_CHOOSE == chooseSearchType) {
            this.teamId = bundle.getInt(ARGUMENT3);
        }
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
        // Null until onCreateView has run.
        return mainFace;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainFace = inflater.inflate(R.layout.fragment_contactchoose_search_layout, null);
        // Loading, fail and normal layouts for showLoadingFace, showNormalFace and the fail face.
        setViews(mainFace.findViewById(R.id.getChooseResultLoadingLayout), mainFace.findViewById(R.id.getChooseResultFailLayout), mainFace.findViewById(R.id.contactChooseSearchLayout));
        searchResultLv = (ListView) mainFace.findViewById(R.id.contactChooseSearchResultLv);
        searchResultIsNullTv = (TextView) mainFace.findViewById(R.id.searchResultIsNull);
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 初始化 搜索组件 并显示搜索框
        mSearchComponet = new SearchComponet(mainFace.findViewById(R.id.searchOutterLayout));
        mSearchComponet.setInputHint(getString(R.string.TeamHintChooseContactGame));
        mSearchComponet.setOnSearchOptionListener(this);
        // Rebuilt on each resume with isInit false, and no scroll listener ever flips it, so every
        // bound row loads its own avatar.
        searchResultAdapter = new ContactSearchResultAdapter(mAttachActivity, dataSrc, false);
        searchResultLv.setAdapter(searchResultAdapter);
        searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no pull header, which the adapter's onItemClick takes one off for.
                searchResultAdapter.onItemClick(parent, view, position + 1, id);
            }
        });
    }

    // *************************************************************ISearchOption
    @Override
    public void onCancel() {
        mSearchComponet.hideSoftInput();
        if (mAttachActivity instanceof IFragmentSwitcher) {
            ((IFragmentSwitcher) mAttachActivity).showDetails(0, false);
        }
    }

    @Override
    public void onSearch(String keyWords, WebInteractionController.Function callback) {
        // The callback is told 0 on success or an empty result and 1 on failure.
        mSearchComponet.hideSoftInput();
        showLoadingFace("正在搜索好友...");

        // T_CONTACT_CHOOSE searches the friends, T_TEAMMEMBER_CHOOSE the team's members.
        searchOnContactChoose(keyWords, callback);
    }

    private void searchOnContactChoose(final String keyword, final WebInteractionController.Function callback) {
        // Paging parameters are used only by the friends request; team search passes just teamId
        // and the keyword.
        Map<String, String> getParams = new HashMap<>();
        getParams.put("start", "0");
        getParams.put("limit", P_DEFAULT_PAGE_COUNT);
        getParams.put("keyword", keyword);
        showLoadingFace("正在查询好友...");
        WebInteractionController.OnResultListener listener = new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object data) {
                // Success is reported to the search component before the list is rebuilt.
                callback.callback(0);
                showNormalFace();
                // Results replace the previous search instead of being appended. Team results
                // arrive as TeamMembers, where a null member list adds nothing; anything else is
                // cast to Friends.
                dataSrc.clear();
                if (data instanceof TeamCompoment.TeamMembers) {
                    if (((TeamCompoment.TeamMembers) data).getMembers() != null)
                        dataSrc.addAll(((TeamCompoment.TeamMembers) data).getMembers());
                } else {
                    ContactBookWindow.Friends searchResult = (ContactBookWindow.Friends) data;
                    dataSrc.addAll(searchResult.toConactBooks());
                }
                filterDataSrc();
                // The empty notice is decided after filtering, so a search whose hits are all
                // excluded shows it.
                if (dataSrc.size() == 0) {
                    searchResultIsNullTv.setVisibility(View.VISIBLE);
                } else {
                    searchResultIsNullTv.setVisibility(View.GONE);
                }
                searchResultAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNull(int eCode, String eStr) {
                // An empty response runs the success path with a new Friends object; in team mode
                // too this data is not TeamMembers, so it takes the Friends branch.
                onSuccess(null, new ContactBookWindow.Friends());
            }

            @Override
            public void onFaile(int eCode, String eStr) {
                // Failure leaves the previous results in place and hands the code to
                // dealResultCode.
                callback.callback(1);
                showNormalFace();
                dealResultCode(eCode, eStr);
            }
        };
        // Team mode queries the members of teamId; every other type goes to the friends search
        // with the paging parameters.
        if (chooseSearchType == ContactChooseFragment.T_TEAMMEMBER_CHOOSE)
            TeamCompoment.querymembers(teamId, keyword, listener);
        else
            WebInteractionController.getInstance().executeWebTask2("v1.0/pk/friends", getParams, null, "jsonobject_t", ContactBookWindow.Friends.class, listener);
    }

    /**
     * Same removal as ContactChooseFragment.filterData, the first row per excluded id, but without
     * counting, since search results are not paged.
     */
    private void filterDataSrc() {
        if (filterIds != null && filterIds.size() > 0) {
            for (Integer uid : filterIds) {
                for (ContactBookItem item : dataSrc) {
                    if (item.getUserId() == uid.intValue()) {
                        dataSrc.remove(item);
                        break;
                    }
                }
            }
        }
    }

    // ****************************************************
    // 结果列表adapter
    // *************************************************/
    public class ContactSearchResultAdapter extends ContactChooseFragment.ContactsAvaliableAdapter {

        /**
         * Inherits row binding and the click that returns the contact and finishes the activity.
         */
        public ContactSearchResultAdapter(Context context, List<ContactBookItem> data, boolean isInit) {
            super(context, data, isInit);
        }

    }
}
