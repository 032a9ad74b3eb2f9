/*
 * Renders its push event as a plain text row with the date and content read from the base event.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldeRo.im.PushEvent;
import com.drateRen.application.R;

public class ReplyTeamChallengeMessage extends MessageBase implements IMessage{

	public ReplyTeamChallengeMessage(Context context, PushEvent event) {
		super(context, event);
	}

	@Override
	public View getMatchView() {
		// The layout is inflated and bound on the first call and reused afterwards, while the text
		// views are looked up by id again on each call.
		if(notOptionView == null)
			getNotOptionView();
		if(notOptionView != null) {
			TextView msgDateTv = (TextView) notOptionView.findViewById(R.id.msgDateTv);
			TextView msgContentTv = (TextView) notOptionView.findViewById(R.id.msgContentTv);
			
			msgDateTv.setText(mEvent.getEventDate());
			msgContentTv.setText(mEvent.getEventContent());
		}
		return notOptionView;
	}
}
