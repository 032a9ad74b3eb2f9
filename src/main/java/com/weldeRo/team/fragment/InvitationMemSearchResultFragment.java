/*
 * Invitation search screen that inflates its layout, connects a search box component on each
 * resume and returns to the previous detail view when the search is cancelled. Running a search
 * currently does nothing, and getTheme returns no title.
 */
package com.weldeRo.team.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.component.SearchComponet;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

public class InvitationMemSearchResultFragment extends ModuleFragment implements SearchComponet.ISearchOption {

    //page resource
    private View mainFace;

    private SearchComponet mSearchComponet;

    @Override
    public void onModuleStart() {

    }

    @Override
    public View getMainFace() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainFace=inflater.inflate(R.layout.fragment_invitation_search_layout,null);
        // The search result list serves as the content face that the base class switches with the
        // loading and failure faces.
        setViews(mainFace.findViewById(R.id.getNearLoadingLayout),mainFace.findViewById(R.id.getNearFailLayout),mainFace.findViewById(R.id.teamMemSearchResultLv));
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new search component is created over the same layout on every resume, and this
        // fragment is registered as its listener for cancel and search.
        mSearchComponet=new SearchComponet(mainFace.findViewById(R.id.searchOutterLayout));
        mSearchComponet.setInputHint(getString(R.string.TeamHintInvitationSearch));
        mSearchComponet.setOnSearchOptionListener(this);
    }

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onCancel() {
        //返回上一层
        if(mAttachActivity instanceof IFragmentSwitcher){
            mSearchComponet.hideSoftInput();
            ((IFragmentSwitcher)mAttachActivity).showDetails(0,false);
        }
    }

    @Override
    public void onSearch(String sign, WebInteractionController.Function callback) {

    }
}
