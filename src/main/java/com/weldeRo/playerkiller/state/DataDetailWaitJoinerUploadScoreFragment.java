/*
 * Shows one match: its date, its stadium, a singles or doubles header of competitor names, and a
 * score list, and lets the user pick a stadium that is then posted for the game.
 * setCurrentCompInfo must store the match before onCreateView runs. onCreateView inflates the
 * layout and calls init, which runs LayoutWidget to size the views and then fillData to fill them.
 * Tapping the address starts AddressSelectWindow, and onActivityResult shows the chosen stadium
 * and passes its id to uploadCompAddr. Tapping a name opens a PersonInfoDialog for the player id
 * stored in that view's tag.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.playerkiller.AddressSelectWindow;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataDetailWaitJoinerUploadScoreFragment extends ModuleFragment {
	
	/**
	 * Request code passed to startActivityForResult when the address label is tapped;
	 * onActivityResult acts only on this value.
	 */
	public static final int REQUEST_ADDRSEL_CODE = 0x1;
	
	private View mainFace;
	/**
	 * Match shown by this fragment, set through setCurrentCompInfo and read by init, fillData and
	 * uploadCompAddr.
	 */
	private DataFragment.CompBean preciseInfo;
	private TextView dateTv;
	private TextView addrTv;
	private LinearLayout singleLeftJoinerLayout;
	private LinearLayout singleRightJoinerLayout;
	/**
	 * Doubles header container, looked up before init so LayoutWidget can reach its two inner
	 * layouts.
	 */
	private View doubleCompetitorsView;
	
	@Override
	public String getTheme() {
		return "比赛";
	}
	
	@Override
	public View getMainFace() {
		return null;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Inflated without a parent view; every later lookup searches this view held in mainFace.
		this.mainFace = inflater.inflate(R.layout.fragment_waitjoiner_uploadscore_layout, null);
		this.doubleCompetitorsView = mainFace.findViewById(R.id.headerDoubleCompLayout);
		// init reads preciseInfo straight away, so a match must already be set; without one the
		// date lookup throws a NullPointerException outside the try block.
		init();
		
		return this.mainFace;
	}
	
	@Override
	public void onModuleStart() {
		
	}
	
	/**
	 * Only stores the match; calling it after the view exists does not refresh the labels, because
	 * only init reads it for display.
	 */
	public void setCurrentCompInfo(DataFragment.CompBean compBean) {
		this.preciseInfo = compBean;
	}
	
	/**
	 * List that receives the score adapter at the end of fillData.
	 */
	private ListView waitSureScoreLv;
	
	private void init() {
		this.waitSureScoreLv = (ListView) this.mainFace.findViewById(R.id.waitSureScoreLv);
		
		this.dateTv = (TextView) this.mainFace.findViewById(R.id.competitionDate);
		this.addrTv = (TextView) this.mainFace.findViewById(R.id.competitionAddr);
		
		// The address line uses the same format resource that onActivityResult uses later, so both
		// show the stadium the same way.
		this.dateTv.setText(DateConvert.getFormatDate(this.preciseInfo.getDate()));
		this.addrTv.setText(getString(R.string.PKCompConditionAddrPrompt,
				preciseInfo.getStadiumName()));
		
		this.singleLeftJoinerLayout = (LinearLayout) this.mainFace
				.findViewById(R.id.leftCompetorLayout);
		this.singleRightJoinerLayout = (LinearLayout) this.mainFace
				.findViewById(R.id.rightCompetorLayout);
		
		// Sizes are applied before the data is filled, and both steps need the views looked up
		// just above.
		this.LayoutWidget();
		
		// Any exception while filling, such as a players list shorter than the match type needs or
		// a null nickname in doubles, is caught and dropped, which leaves the header partly filled
		// and the score list without an adapter.
		try {
			this.fillData();
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Posts the game id and the chosen stadium id as form fields to the setStadium path; all three
	 * callbacks are empty, so the label set in onActivityResult stays whatever the outcome.
	 */
	protected void uploadCompAddr(String addrId) {
		Map<String, String> postParams = new HashMap<>();
		postParams.put("gameId", String.valueOf(this.preciseInfo.getGameId()));
		postParams.put("stadiumId", addrId);
		WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/setStadium",
				postParams, null, new WebInteractionController.OnResultListener() {
					
					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
						
					}
					
					@Override
					public void onNull(int code, String msg) {
						
					}
					
					@Override
					public void onFaile(int code, String msg) {
						
					}
				});
		
	};
	
	/**
	 * Shared by the four doubles name views: a tag that is an Integer opens a PersonInfoDialog
	 * with that player id as text, and any other tag, or none, is ignored.
	 */
	private View.OnClickListener DefaultNickNameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				final int playerId = (int) tag;
				PersonInfoDialog dialog = new PersonInfoDialog(mAttachActivity,
						String.valueOf(playerId), false, null);
				dialog.showDialog();
			}
		}
	};
	
	/**
	 * Scales fixed design sizes by the application's screen ratios: with heightRate 1.5 the date
	 * row becomes 108 px and the address row 135 px, and with widthRate 1.25 each outer margin
	 * becomes 40 px, with the int cast dropping any fraction.
	 */
	private void LayoutWidget() {
		// The stadium picked in AddressSelectWindow comes back through onActivityResult under
		// REQUEST_ADDRSEL_CODE.
		this.addrTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAttachActivity, AddressSelectWindow.class);
				startActivityForResult(intent, REQUEST_ADDRSEL_CODE);
			}
		});
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.dateTv.getLayoutParams();
		params.height = (int) (72 * BaseApplication.heightRate);
		this.dateTv.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) this.addrTv.getLayoutParams();
		params.height = (int) (90 * BaseApplication.heightRate);
		this.addrTv.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) this.singleLeftJoinerLayout.getLayoutParams();
		params.setMargins((int) (32 * BaseApplication.widthRate), params.topMargin,
				params.rightMargin, params.bottomMargin);
		this.singleLeftJoinerLayout.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) this.singleRightJoinerLayout.getLayoutParams();
		// The right singles layout takes the left one's bottom margin so that both sides line up,
		// and only its right margin is scaled.
		params.setMargins(params.leftMargin, params.topMargin, (int) (32 * BaseApplication.widthRate),
				((LinearLayout.LayoutParams) this.singleLeftJoinerLayout.getLayoutParams()).bottomMargin);
		this.singleRightJoinerLayout.setLayoutParams(params);
		
		// The doubles header gets the same outer margins even when fillData hides it later.
		LinearLayout llLayout = (LinearLayout) doubleCompetitorsView
				.findViewById(R.id.scoringHeaderDoubleLeftLayout);
		params = (LinearLayout.LayoutParams) llLayout.getLayoutParams();
		LinearLayout lrLayout = (LinearLayout) doubleCompetitorsView
				.findViewById(R.id.scoringHeaderDoubleRightLayout);
		params.setMargins((int) (32 * BaseApplication.widthRate), params.topMargin, params.rightMargin,
				params.bottomMargin);
		llLayout.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) lrLayout.getLayoutParams();
		params.setMargins(params.leftMargin, params.topMargin,
				(int) (32 * BaseApplication.widthRate), params.bottomMargin);
		lrLayout.setLayoutParams(params);
		
	}
	
	/**
	 * Match type 0 fills the singles header from players 0 and 1, and type 1 fills the doubles
	 * header from players 0 to 3. Any other value fills neither header and only binds the score
	 * list.
	 */
	private void fillData() {
		
		List<DataFragment.Player> competitors = this.preciseInfo.getPlayers();
		
		switch (this.preciseInfo.getMatchType()) {
		case 0:// 单打
			this.mainFace.findViewById(R.id.headerSingleCompLayout).setVisibility(View.VISIBLE);
			this.mainFace.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.GONE);
			
			final TextView lTv = (TextView) this.mainFace.findViewById(R.id.leftCompetor);
			TextView rTv = (TextView) this.mainFace.findViewById(R.id.rightCompetor);
				
				// The tag carries the player id that the click handler passes to the dialog.
				lTv.setTag(competitors.get(0).getPlayerId());
				// Behaves the same as DefaultNickNameClickListener but is written out inline.
				lTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if (tag instanceof Integer) {
							final int playerId = (int) tag;
							PersonInfoDialog dialog = new PersonInfoDialog(mAttachActivity,
									String.valueOf(playerId), false, null);
							dialog.showDialog();
						}
					}
				});
				// Concatenating with an empty string shows a null nickname as the text null
				// instead of throwing.
				lTv.setText("" + competitors.get(0).getNickName());
				rTv.setText("" + competitors.get(1).getNickName());
				rTv.setTag(competitors.get(1).getPlayerId());
				rTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if (tag instanceof Integer) {
							final int playerId = (int) tag;
							PersonInfoDialog dialog = new PersonInfoDialog(mAttachActivity,
									String.valueOf(playerId), false, null);
							dialog.showDialog();
						}
					}
				});
			
			break;
		case 1:// 双打
			
			this.mainFace.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.VISIBLE);
			this.mainFace.findViewById(R.id.headerSingleCompLayout).setVisibility(View.GONE);
			
			String leftLeftJoiner;
			String leftRightJoiner;
			
			TextView leftRightComptorTv = (TextView) mainFace
					.findViewById(R.id.leftDoubleRightComprtorTv);
			TextView leftLeftComptorTv = (TextView) mainFace.findViewById(R.id.leftDoubleLeftComprtorTv);
			TextView leftVsTv = (TextView) mainFace.findViewById(R.id.doubleGameLeftVsTv);
			
			// Players 0 and 1 are ordered by name length: the longer name takes the left slot, and
			// on a tie player 1 goes left. For example, names "abcd" and "ab" put "abcd" left and
			// "ab" right.
			if (competitors.get(0).getNickName().length() > competitors.get(1).getNickName().length()) {
				leftLeftJoiner = competitors.get(0).getNickName();
				leftLeftComptorTv.setTag(competitors.get(0).getPlayerId());
				leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
				leftRightJoiner = competitors.get(1).getNickName();
				leftRightComptorTv.setTag(competitors.get(1).getPlayerId());
				leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
				
			} else {
				leftLeftJoiner = competitors.get(1).getNickName();
				leftLeftComptorTv.setTag(competitors.get(1).getPlayerId());
				leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
				leftRightJoiner = competitors.get(0).getNickName();
				leftRightComptorTv.setTag(competitors.get(0).getPlayerId());
				leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
			}
			
			leftLeftComptorTv.setText(leftLeftJoiner);
			leftRightComptorTv.setText(leftRightJoiner);
			// The two partners are joined by a literal ampersand.
			leftVsTv.setText("&");
			
			String rightLeftJoiner;
			String rightRightJoiner;
			
			TextView rightLeftComptorTv = (TextView) mainFace
					.findViewById(R.id.rightDoubleleftComprtorTv);
			TextView rightVsTv = (TextView) mainFace.findViewById(R.id.doubleGameRightVsTv);
			TextView rightRightComptorTv = (TextView) mainFace
					.findViewById(R.id.rightDoubleRightComprtorTv);
			
			// The second pair uses the opposite rule: the shorter of players 2 and 3 goes left,
			// and a tie keeps player 2 left. With lengths 4 and 2, player 3 sits left and player 2
			// right, so the longer names on both sides end up in the outer slots.
			if (competitors.get(2).getNickName().length() > competitors.get(3).getNickName().length()) {
				rightLeftJoiner = competitors.get(3).getNickName();
				rightLeftComptorTv.setTag(competitors.get(3).getPlayerId());
				rightRightJoiner = competitors.get(2).getNickName();
				rightRightComptorTv.setTag(competitors.get(2).getPlayerId());
			} else {
				rightLeftJoiner = competitors.get(2).getNickName();
				rightLeftComptorTv.setTag(competitors.get(2).getPlayerId());
				rightRightJoiner = competitors.get(3).getNickName();
				rightRightComptorTv.setTag(competitors.get(3).getPlayerId());
			}
			// The listeners are attached after the branch because both branches tag the same two
			// views.
			rightLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
			rightRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
			rightLeftComptorTv.setText(rightLeftJoiner);
			rightVsTv.setText("&");
			rightRightComptorTv.setText(rightRightJoiner);
			
			break;
		}
		
		// Reached only when the switch above threw nothing; the adapter is built from a score
		// parsed out of an empty string.
		CompetitionCondition.Score.InningsScoreAdapter screAdapter = new CompetitionCondition.Score.InningsScoreAdapter(
				CompetitionCondition.Score.newStringToScore(""), mAttachActivity);
		this.waitSureScoreLv.setAdapter(screAdapter);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Other request codes fall to the default branch and have no effect.
		switch (requestCode) {
		case REQUEST_ADDRSEL_CODE:
			// A cancelled pick or a missing intent leaves the label unchanged and posts nothing.
			if (Activity.RESULT_OK == resultCode && data != null) {
				
				// The stadium arrives as a Serializable extra keyed extra_stadium; its name
				// updates the label before its id is posted.
				final AddressSelectWindow.Stadiums.StadiumItem stadium = (AddressSelectWindow.Stadiums.StadiumItem) data
						.getSerializableExtra("extra_stadium");
				addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, stadium.getName()));
				uploadCompAddr(String.valueOf(stadium.getId()));
			}
			break;
		default:
			break;
		}
	}
}
