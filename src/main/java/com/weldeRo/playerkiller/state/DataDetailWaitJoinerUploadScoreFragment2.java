/*
 * Reuses the creator upload screen with its own prompt choice and update handling. While the game
 * status is 6 or 7, each game-info update refreshes the address and score. Any other status
 * finishes the activity with a result code chosen by match type.
 */
package com.weldeRo.playerkiller.state;

import android.text.TextUtils;
import android.util.Log;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.drateRen.application.R;

public class DataDetailWaitJoinerUploadScoreFragment2 extends DataDetailWaitCreatorUploadFragment {
	
	private static final String TAG = "DataDetailWaitJoinerUploadScoreFragment2";
	
	@Override
	protected void setPromptText() {
		// A self field of 1 selects the companion prompt, and any other value selects the joiner
		// prompt.
		if (CompBeanParase.getSelfField(mCurrentGameInfo) == 1) {
			this.mPromptTv.setText(getString(R.string.PKWaitCompanionUploadScirePrompt));
		} else
			this.mPromptTv.setText(getString(R.string.PKWaitJoinerUploadScorePrompt));
	}
	
	/**
	 * Empty override, so the call at the end of a status 6 or 7 refresh changes no prompt here.
	 */
	@Override
	protected void checkShowPromptByStatus() {
		
	}
	
	@Override
	protected void onUpdateGameInfo() {
		
		Log.v(TAG, "onUpdateGameInfo()");
		
		// isAlive is cleared before finish, so once the screen has closed any later updates are
		// ignored.
		if (isAlive) {
			
			int statusTem = mCurrentGameInfo.getStatus();
			if (statusTem == 6 || statusTem == 7) {
				
				String addr = mCurrentGameInfo.getStadiumName();
				if (TextUtils.isEmpty(addr)) {
					// With no stadium name, the wait-select text is shown only if ifHasLocation is
					// false; otherwise the label is left unchanged.
					if (!ifHasLocation) {
						this.addrTv.setText(getString(R.string.PKCompConditionAddrWaitSelect));
					}
				} else {
					this.addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, addr));
				}
				this.mScoreScrollView.setScore(CompetitionCondition.Score.newStringToScore(mCurrentGameInfo
						.getScores()));
				checkShowPromptByStatus();
			} else {
				
				// Result 48 for match type 1 and 41 for type 0; any other type finishes without
				// setting a result here.
				final int matchType = mCurrentGameInfo.getMatchType();
				if (matchType == 1) {
					mAttachActivity.setResult(48);
				} else if (matchType == 0) {
					mAttachActivity.setResult(41);
				}
				isAlive = false;
				mAttachActivity.finish();
			}
		}
	}
}
