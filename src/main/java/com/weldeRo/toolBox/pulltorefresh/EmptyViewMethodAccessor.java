/*
 * Declares two methods, each taking a single View to use as an empty view.
 */
package com.weldeRo.toolBox.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);
	
	public void setEmptyView(View emptyView);

}
