/*
 * Renders its push event as a plain, non-actionable text row whose date and content
 * defaultUseNotOptionView fills in.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;

/**
 * 
 * 
 * 对方无论回应 接受与否 都是这个类做回应
 *
 */
public class ReplyConfirmChalMessage extends MessageBase implements IMessage {

	public ReplyConfirmChalMessage(Context context, PushEvent event) {
		super(context, event);
	}

	@Override
	public View getMatchView() {
		defaultUseNotOptionView();
		return notOptionView;
	}
}
