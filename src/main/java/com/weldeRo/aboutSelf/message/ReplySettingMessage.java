/*
 * Renders its push event as a plain text row whose date and content defaultUseNotOptionView fills
 * in.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;

public class ReplySettingMessage extends MessageBase implements IMessage {

	public ReplySettingMessage(Context context, PushEvent event) {
		super(context, event);
	}

	@Override
	public View getMatchView() {
		defaultUseNotOptionView();
		return notOptionView;
	}

}
