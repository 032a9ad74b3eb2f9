/*
 * Shows a RemoveTeamPushEvent as a plain text row with its date and content, offering no actions.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RemoveTeamPushEvent;

/**
 * 被踢得消息提醒
 * 
 * */
public class RemoveTeamMessage extends MessageBase implements IMessage {
	
	private RemoveTeamPushEvent mSpecEvent;

	public RemoveTeamMessage(Context context, PushEvent event) {
		super(context, event);
		mSpecEvent = (RemoveTeamPushEvent) event;
	}

	@Override
	public View getMatchView() {
		// Called before the text fields are touched, because it inflates the layout and binds
		// them.
		getNotOptionView();
		notOptionDateTv.setText(mSpecEvent.getEventDate());
		notOptionContentTv.setText(mSpecEvent.getEventContent());
		return notOptionView;
	}
}
