/*
 * Shows a ReplyToFriendRequestPushEvent as a non-actionable text row with the event's date and
 * content.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.ReplyToFriendRequestPushEvent;

/**
 * 
 * 回复好友请求
 *
 */
public class ReplyFriendMessage extends MessageBase implements IMessage {
	private ReplyToFriendRequestPushEvent mSpecEvent;

	public ReplyFriendMessage(Context context, PushEvent event) {
		super(context, event);
		// The cast throws ClassCastException unless the event is a ReplyToFriendRequestPushEvent.
		mSpecEvent = (ReplyToFriendRequestPushEvent) event;
	}

	@Override
	public View getMatchView() {
		getNotOptionView();
		notOptionDateTv.setText(mSpecEvent.getEventDate());
		notOptionContentTv.setText(mSpecEvent.getEventContent());
		return notOptionView;
	}

}
