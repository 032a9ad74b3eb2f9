/*
 * Declares the callback through which a fragment asks its host to swap in another ModuleFragment.
 */
package com.weldeRo.application;

public interface IChangeFragment {
	void changeFragment(ModuleFragment newFragment);
}
