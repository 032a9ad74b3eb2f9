/*
 * Shows an InvitationToTeamPushEvent as a plain, non-actionable text row with its date and
 * content.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.InvitationToTeamPushEvent;
import com.weldeRo.im.PushEvent;

public class InvitationToTeamMessage extends MessageBase implements IMessage {

	private InvitationToTeamPushEvent mSpecEvent;

	public InvitationToTeamMessage(Context context, PushEvent event) {
		super(context, event);
		mSpecEvent = (InvitationToTeamPushEvent) event;
	}

	@Override
	public View getMatchView() {
		// This must run first, because it inflates the layout once and binds the two text fields
		// used below.
		getNotOptionView();
		notOptionDateTv.setText(mSpecEvent.getEventDate());
		notOptionContentTv.setText(mSpecEvent.getEventContent());
		return notOptionView;
	}
}
