/*
 * Shows a RefuseJoinDoubleGamePushEvent as a plain text row with the event's date and content.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RefuseJoinDoubleGamePushEvent;
import com.drateRen.application.R;

public class ReplyJoinDoubleGameMessage extends MessageBase implements IMessage{

	/** 双打回应*/
	private RefuseJoinDoubleGamePushEvent mSpecEvent = (RefuseJoinDoubleGamePushEvent) mEvent;
	/**
	 * Field initializers run after the super constructor returns, so mEvent is already set when
	 * the line above casts it and this line reads its agree flag.
	 */
	private int isAgree = mSpecEvent.getIsAgree();
	
	public ReplyJoinDoubleGameMessage(Context context, PushEvent event) {
		super(context, event);
	}

	@Override
	public View getMatchView() {
		// Looks the text views up by id rather than using the cached base fields.
		if(notOptionView == null)
			getNotOptionView();
		if(notOptionView != null) {
			TextView msgDateTv = (TextView) notOptionView.findViewById(R.id.msgDateTv);
			TextView msgContentTv = (TextView) notOptionView.findViewById(R.id.msgContentTv);
			
			msgDateTv.setText(mSpecEvent.getEventDate());
			msgContentTv.setText(mSpecEvent.getEventContent());
		}
		return notOptionView;
	}

}
