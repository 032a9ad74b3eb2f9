/*
 * Shows a RefusePKPushEvent as a non-actionable text row with the event's date and content.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RefusePKPushEvent;
import com.drateRen.application.R;

/**
 * 
 * 用户对挑战的回应
 *
 */
public class ReplyPKMessage extends MessageBase implements IMessage {
	
	private RefusePKPushEvent mSpecEvent;

	public ReplyPKMessage(Context context, PushEvent event) {
		super(context, event);
		// The cast checks the event type; the view below reads from the base mEvent, which is the
		// same object.
		mSpecEvent = (RefusePKPushEvent) event;
	}

	@Override
	public View getMatchView() {
		// Inflates on the first call; later calls reuse the cached view.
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
