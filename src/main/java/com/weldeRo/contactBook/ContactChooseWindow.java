/*
 * Activity for picking contacts, in which a choose-list fragment and a search fragment share one
 * container and showDetails swaps between them. Both fragments are built from the same intent
 * extras, so the list and the search apply the same choose aim, filter ids and team id.
 */
package com.weldeRo.contactBook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.fragment.ContactChooseFragment;
import com.weldeRo.contactBook.fragment.ContactsChooseSearchFragment;
import com.drateRen.application.R;

import java.util.ArrayList;

public class ContactChooseWindow extends UnifiedStyleActivity implements IFragmentSwitcher {
   
    private ModuleFragment mChooseContactFragment;
    private ModuleFragment mChooseContactSearchResultFragment;
    
    /**
     * Intent extra keys that onCreate reads.
     */
    public static final String P_CHOOSE_AIM = "chooseAim";
    public static final String P_CHOOSE_FILTER = "chooseFilter";
    public static final String P_TEAM_ID = "teamId";
    public static final String FINISH_SELECT = "finish_action";
		    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecontact_layout);
        
        setTitle(getString(R.string.ContactActionTitleChooseContact)); 
        
        // Missing extras default to choose aim 1 and team id 0; filterIds is null when no filter
        // list was sent.
        int chooseType = getIntent().getIntExtra(P_CHOOSE_AIM, 1);
        int teamId = getIntent().getIntExtra(P_TEAM_ID, 0);
        ArrayList<Integer> filterIds = getIntent().getIntegerArrayListExtra(P_CHOOSE_FILTER);
        mChooseContactFragment = ContactChooseFragment.getInstance(chooseType,filterIds,teamId);
        mChooseContactSearchResultFragment = ContactsChooseSearchFragment.getInstance(chooseType, filterIds,teamId);
        // Only a fresh start adds the list fragment; after recreation the fragment manager
        // restores the fragment that was shown.
        if (savedInstanceState == null) {
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        	ft.replace(R.id.chooseContactContainer, mChooseContactFragment);
        	ft.commit();
        }
    }
    
    @Override
    public void showDetails(int pos, boolean enterStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();  
        ModuleFragment toFragment = null;
        switch (pos) {
		case 0:
			toFragment = mChooseContactFragment;
			break;
		case 1:
			toFragment = mChooseContactSearchResultFragment;
			break;
		default:
			break;
		}
        ft.replace(R.id.chooseContactContainer, toFragment);
        // Pushing lets back return to the previous fragment; otherwise the last pushed entry is
        // popped and this switch replaces it.
        if (enterStack) {
            ft.addToBackStack(null);
        } else {
            getSupportFragmentManager().popBackStack();
        }
        ft.commit();
    }
    
    @Override
    public void iconClickEvent() {
    	super.iconClickEvent();
    	finish();
    }
    
}
