/*
 * Shows its push event as a plain text row, which defaultUseNotOptionView fills from the base
 * event.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.ReplyJoinSingleGamePushEvent;

/**
 * 
 * 此类视图包含用户确认信息
 *
 */
public class ReplyJoinSingleGameMessage extends MessageBase implements IMessage{
	private ReplyJoinSingleGamePushEvent mSpecEvent;


	public ReplyJoinSingleGameMessage(Context context, PushEvent event) {
		super(context, event);
		// Throws ClassCastException unless the event is a ReplyJoinSingleGamePushEvent.
		mSpecEvent = (ReplyJoinSingleGamePushEvent) event;
	}

	@Override
	public View getMatchView() {
		defaultUseNotOptionView();
		return notOptionView;
	}

}
