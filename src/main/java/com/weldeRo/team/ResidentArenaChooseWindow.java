/*
 * Hosts ArenaSelectFragment in the optionDetails container with the action bar hidden. When the
 * fragment reports a finished choice, the activity returns the chosen stadium items under
 * KEY_CHOOSE_FINISH with RESULT_OK and closes.
 */
package com.weldeRo.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.StadiumModel;
import com.drateRen.application.R;

import java.io.Serializable;
import java.util.List;

public class ResidentArenaChooseWindow extends UnifiedStyleActivity 
{	
	public static final String KEY_CHOOSE_FINISH="chooseSuccess";
	private ArenaSelectFragment mArenaSelectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teammore_layout);
		getActionBar().hide();
		if (savedInstanceState == null)
		{
			mArenaSelectFragment = ArenaSelectFragment.newInstace("");
		}
		else
		{
			// After recreation the fragment manager has already reattached the fragment, so it is
			// looked up by its container id and not created or added again.
			mArenaSelectFragment = (ArenaSelectFragment) getSupportFragmentManager().findFragmentById(R.id.optionDetails);
		}
		// The listener is attached on both paths, so a fragment restored by the manager still
		// reports back to this activity.
		mArenaSelectFragment.setOnClickFinishListener(new ArenaSelectFragment.OnClickFinishListener() {
			
			@Override
			public void onFinish(List<StadiumModel.StadiumItem> stadiumItems) {
				Intent intent=new Intent();
				intent.putExtra(KEY_CHOOSE_FINISH, (Serializable)stadiumItems);
				ResidentArenaChooseWindow.this.setResult(RESULT_OK, intent);
				ResidentArenaChooseWindow.this.finish();
			}
		});
		if (savedInstanceState == null)
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.optionDetails, mArenaSelectFragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Closing through the icon sets no result, so the caller receives RESULT_CANCELED.
	 */
	@Override
	public void iconClickEvent()
	{
		super.iconClickEvent();
		finish();
	}
}
