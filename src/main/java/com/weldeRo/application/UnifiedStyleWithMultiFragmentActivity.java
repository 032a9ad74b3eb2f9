/*
 * Host activity that shows one ModuleFragment at a time in layout_container and uses the
 * fragment's getTheme text as the window title.
 */
package com.weldeRo.application;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.drateRen.application.R;

public class UnifiedStyleWithMultiFragmentActivity extends
		UnifiedStyleActivity {
	protected ModuleFragment mCurrentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multifragment_general_layout);
	}
	public void loadFragment(ModuleFragment fragment) {
		mCurrentFragment = fragment;
		setTitle(fragment.getTheme());
		FragmentManager mFragmentManager = getSupportFragmentManager();
		// Pops the top back-stack entry before adding the new one, so loading a fragment replaces
		// the previous entry instead of stacking on it.
		mFragmentManager.popBackStack();
		mFragmentManager
				.beginTransaction()
				.replace(R.id.layout_container, fragment,
						fragment.getClass().getName())
				.addToBackStack(fragment.getClass().getName()).commit();
		mFragmentManager.beginTransaction().addToBackStack(null);
		mFragmentManager.beginTransaction().commit();
	}
	
}
