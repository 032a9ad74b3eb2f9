/*
 * Shows a ReplyToGameInfoConfirmPushEvent as a plain text row; getNotOptionView builds the view.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.ReplyToGameInfoConfirmPushEvent;

public class ReplyGameConfirmMessage extends MessageBase implements IMessage {

	private ReplyToGameInfoConfirmPushEvent mSpecEvent;

	public ReplyGameConfirmMessage(Context context, PushEvent event) {
		super(context, event);
		mSpecEvent = (ReplyToGameInfoConfirmPushEvent) event;
	}

	@Override
	public View getMatchView() {
		// Binds notOptionDateTv and notOptionContentTv on first use, so it must come before the
		// setText calls.
		getNotOptionView();
		notOptionDateTv.setText(mSpecEvent.getEventDate());
		notOptionContentTv.setText(mSpecEvent.getEventContent());
		return notOptionView;
	}
}
