/*
 * Searches one team's members by keyword and shows the matches in a list whose rows carry a
 * swipe-out delete button. onCreateView inflates the layout, hands the loading, failure and result
 * views to the base class and installs the swipe menu. onResume then builds the search component,
 * which calls back into onSearch and onCancel. onSearch sends the keyword and team id to
 * TeamCompoment.querymembers and refills the shared contacts list. onCreateView must run before
 * onResume, because onResume looks up the search layout inside mainFace; onCancel relies on
 * searchHelper, which is only set in onResume.
 */
package com.weldeRo.team.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.Libtoolbox.SwipeMenuListView;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.SearchComponet;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.customListView.SwipeMenu;
import com.weldeRo.toolBox.customListView.SwipeMenuCreator;
import com.weldeRo.toolBox.customListView.SwipeMenuItem;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberManagerSearchFragment extends ModuleTeamFragment implements SearchComponet.ISearchOption
{
    private View mainFace;
    private SearchComponet searchHelper;
    private SwipeMenuListView searchResultLv;
    /**
     * Holds the rows of the latest search; the row position from a swipe-menu click indexes into
     * this list, and onSearch clears and refills this same instance on each success.
     */
    private List<ContactBookItem> contacts = new ArrayList<>();

    /**
     * The team is put in the arguments Bundle under the "argument" key, so Android keeps it when
     * it recreates the fragment.
     */
    public static TeamMemberManagerSearchFragment newInstance(TeamInfoModel teamInfo)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument", teamInfo);
        TeamMemberManagerSearchFragment result = new TeamMemberManagerSearchFragment();
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new SearchComponet is built on every resume, wrapped around the same search layout
        // inside mainFace.
        searchHelper = new SearchComponet(mainFace.findViewById(R.id.searchOutterLayout));
        searchHelper.setInputHint(getString(R.string.TeamHintMemberSearch));
        searchHelper.setOnSearchOptionListener(this);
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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        mainFace = inflater.inflate(R.layout.fragment_teammembermanager_search_layout, null);
        setViews(mainFace.findViewById(R.id.getContactLoadingLayout),
                 mainFace.findViewById(R.id.getContactFailLayout),
                 mainFace.findViewById(R.id.teamMemSearchResultLv));
        searchResultLv = (SwipeMenuListView) mainFace.findViewById(R.id.teamMemSearchResultLv);
        setMenuListView();
        return mainFace;
    }

    /**
     * <p>描述: 滑动菜单 </p>
     */
    private void setMenuListView()
    {
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // Each row's swipe menu gets a single item, so the index passed to the click
                // listener can only be 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(mAttachActivity);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The cast requires the attached activity to be a UnifiedStyleActivity, otherwise
                // building the menu throws ClassCastException; 90 dp is converted to pixels so the
                // button width scales with screen density.
                deleteItem.setWidth(((UnifiedStyleActivity) mAttachActivity).dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        searchResultLv.setMenuCreator(creator);
        searchResultLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                ContactBookItem item = contacts.get(position);
                return false;
            }
        });
    }

    @Override
    public void onCancel()
    {
        // The keyboard is hidden first; the activity switch below only happens when the activity
        // implements IFragmentSwitcher.
        searchHelper.hideSoftInput();
        if (mAttachActivity instanceof IFragmentSwitcher)
        {
            ((IFragmentSwitcher) mAttachActivity).showDetails(0, false);
        }
    }

    @Override
    public void onSearch(String keyWords, final WebInteractionController.Function callback)
    {
        // The loading face is shown before the request, and each of the three listener paths below
        // replaces it.
        showLoadingFace("正在查询战队成员...");
        TeamCompoment.querymembers(mTeamInfo.getId(), keyWords, new WebInteractionController.OnResultListener()
        {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim)
            {
                // The search component is told 0 on success, and 1 on the null and failure paths.
                callback.callback(0);
                TeamCompoment.TeamMembers searchMembers = (TeamCompoment.TeamMembers) aim;
                contacts.clear();
                contacts.addAll(searchMembers.getMembers());
                // A successful reply with no members shows the same message as onNull.
                if (contacts.size() == 0)
                {
                    showLoadFailFace(null, 2, "查询结果为空");
                } else
                {
                    showNormalFace();
                    // Each non-empty result binds a fresh adapter, built in
                    // TeamMemberManagerFragment, over this same contacts list.
                    searchResultLv.setAdapter(new TeamMemberManagerFragment.TeamMemberAdapter(contacts, mAttachActivity));
                }
            }

            @Override
            public void onNull(int errType, String errCode)
            {
                callback.callback(1);
                showLoadFailFace(null, 2, "查询结果为空");
            }

            @Override
            public void onFaile(int errType, String errCode)
            {
                callback.callback(1);
                // Unlike the empty cases, a failed request shows the message from a string
                // resource.
                showLoadFailFace(null, 2, R.string.TeamSearchMemsFail);
            }
        });
    }
}
