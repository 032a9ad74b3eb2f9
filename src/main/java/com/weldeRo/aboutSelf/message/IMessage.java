/*
 * Contract for a push message that supplies its filled display view.
 */
package com.weldeRo.aboutSelf.message;

import android.view.View;

public interface IMessage {
	/**
	 * 
	 * 获得已经填充的视图
	 */
	public View getMatchView();
}
