/*
 * Hosts team creation in one container, swapping between the create form and the arena picker.
 * mCurrentPageIndex records which one is showing (0 form, 1 picker) and decides whether the back
 * icon finishes the activity or returns to the form. After recreation the form is found by its
 * "createTeamForm" tag, and the picker's listener is reconnected to it so stadium choices still
 * reach the form.
 */
package com.weldeRo.team;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

public class CreateTeamWindow extends UnifiedStyleActivity implements IFragmentSwitcher {

	private CreateTeamFragment mainFragment;
	private ArenaSelectFragment chooseFragment;
	FragmentManager fm;
	private int mCurrentPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that it applies to the inflated layout.
		setTheme(R.style.ActionSheetStyleiOS7);
		setContentView(R.layout.activity_create_team_layout);
		fm = getSupportFragmentManager();
		// Only a fresh start adds the form. After recreation the FragmentManager restores the
		// fragments itself.
		if (savedInstanceState == null) {
			mainFragment = CreateTeamFragment.newInstance("");
			fm.beginTransaction().replace(R.id.fragmentContainer, mainFragment, "createTeamForm").commit();
		} else {
			mainFragment = (CreateTeamFragment) fm.findFragmentByTag("createTeamForm");
			// Only switchArenaChoose adds a back stack entry, so having one means the picker was
			// showing.
			mCurrentPageIndex = fm.getBackStackEntryCount() > 0 ? 1 : 0;
			if (fm.findFragmentById(R.id.fragmentContainer) instanceof ArenaSelectFragment) {
				chooseFragment = (ArenaSelectFragment) fm.findFragmentById(R.id.fragmentContainer);
				if (mainFragment != null) chooseFragment.setOnClickFinishListener(mainFragment.getOnArenaFinishListener());
			}
		}
		getActionBar().hide();
	}

	@Override
	public void iconClickEvent() {
		super.iconClickEvent();
		super.iconClickEvent();
		// From the picker, pops its back stack entry and puts the saved form back in the
		// container.
		if (mCurrentPageIndex == 0) {
			finish();
		} else {
			mCurrentPageIndex = 0;
			getSupportFragmentManager().popBackStack();
			fm.beginTransaction().replace(R.id.fragmentContainer, mainFragment).commit();
		}
	}

	/**
	 * One picker instance is reused. Its listener is attached only when the picker is created, and
	 * is bound to the mainFragment of that moment.
	 */
	public void switchArenaChoose() {
		mCurrentPageIndex = 1;
		if(chooseFragment == null){
			chooseFragment = ArenaSelectFragment.newInstace("");
			if(mainFragment != null){
				chooseFragment.setOnClickFinishListener(mainFragment.getOnArenaFinishListener());
			}
		}
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.fragmentContainer, chooseFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public void showDetails(int pos, boolean isPush) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mCurrentPageIndex = pos;

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		ModuleFragment toFragment = null;
		switch (pos) {
		default:
			break;
		}

		ft.replace(R.id.optionDetails, toFragment);

		if (isPush) {
			ft.addToBackStack(null);
		} else {
			fm.popBackStack();
		}
		ft.commit();
	}

}
