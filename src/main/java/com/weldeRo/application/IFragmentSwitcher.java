/*
 * Declares how a host is asked to show the details at an index, optionally forcing a refresh.
 */
package com.weldeRo.application;

public interface IFragmentSwitcher {

	void showDetails(int index, boolean forceUpdate);
	
}
