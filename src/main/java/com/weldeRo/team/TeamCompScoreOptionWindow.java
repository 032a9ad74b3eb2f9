/*
 * Builds a screen for recording team competition scores. onCreate inflates the layout, sets the
 * title, then stacks three independent score cards into the inner linear layout. Each card comes
 * from a fresh OneGameScoreOptionStr, which inflates the item layout and wires its restart button
 * to that card's own score view and mode flag. An adapter is also declared that builds the same
 * cards for five list positions and keeps each one in a map, so a position always gets back the
 * view it first built.
 */
package com.weldeRo.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.ScoreManagerScrollView;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class TeamCompScoreOptionWindow extends UnifiedStyleActivity {
	
	/*挑战记录的到分单局的状态*/
	private static final int ONE_GAME_UNFINISH = 0;
	private static final int ONE_GAME_FINISH = 1;
	/**
	 * Activity-level mode, separate from the per-card mode that the card buttons read; it starts
	 * at ONE_GAME_UNFINISH.
	 */
	int currentMode = ONE_GAME_UNFINISH;
	private ScrollView mTeamCompScoreOptionContaner;
	private ListView mTeamCompScoreOptionLv;
	private LinearLayout mInnerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamcomp_scoreoption_layout);
		mTeamCompScoreOptionContaner = (ScrollView) findViewById(R.id.teamCompScoreOptionContainer);
		mTeamCompScoreOptionLv = (ListView) findViewById(R.id.teamCompScoreOptionLv);
		mInnerLayout = (LinearLayout)findViewById(R.id.teamCompScoreOptionInnerContainer);
		customActionbar();
		// Three cards are added, each holding its own state, so scoring one game does not touch
		// the others.
		for(int i =0;i<3;i++){
			addOneScoreRecordView();
		}
	}

	private void customActionbar() {
		setTitle(getString(R.string.TeamCompRecordScore));
	}
	
	@SuppressLint("InflateParams")
	private void test(){
		LayoutInflater.from(this).inflate(R.layout.activity_competition_layout, null);
	}
	
	private void addOneScoreRecordView(){
		OneGameScoreOptionStr oneGameScoreOptionStr = new OneGameScoreOptionStr();
		View view = oneGameScoreOptionStr.getMatchedView();
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				 											  		LinearLayout.LayoutParams.MATCH_PARENT);
		mInnerLayout.addView(view,childParams);
	}
	
	
	/**
	 * One instance per card. Its currentMode field hides the activity's field of the same name, so
	 * the click listener below reads and writes this one, and each card starts at
	 * ONE_GAME_UNFINISH (0).
	 */
	private class OneGameScoreOptionStr{
		private int currentMode;
		public View getMatchedView(){
			// Inflated with a null parent; the caller supplies layout params when it adds the
			// view.
			View view = LayoutInflater.from(TeamCompScoreOptionWindow.this).inflate(R.layout.view_item_teamcomp_scoreoption_layout, null);
			//find view 
			final ScoreManagerScrollView smsv = (ScoreManagerScrollView) view.findViewById(R.id.competitionScoreLv);
			final Button restartBtn = (Button) view.findViewById(R.id.restartBtn);
				
			restartBtn.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// While the card's game is unfinished, a click adds another score comparison
					// row. Once the mode is ONE_GAME_FINISH, a click starts a new game, drops back
					// to unfinished and resets the button label.
					if(currentMode == ONE_GAME_FINISH){
						smsv.newGame();
						currentMode = ONE_GAME_UNFINISH;
						restartBtn.setText(getString(R.string.PKDataScoreNewOne));
					}else{
						smsv.addScoreCompareRow();
					}
				
				}});

			smsv.setPreScore("",true);
			return view;
		}
	}
	
	/**
	 * 进行动态的到分记录添加
	 */
	class TeamCompScoreOptionAdapter extends BaseAdapter{
		private Context mContext;
		private static final int ONE_GAME_UNFINISH = 0;
		private static final int ONE_GAME_FINISH = 1;
		/**
		 * A single mode shared by the buttons of all five rows, unlike the per-card mode in
		 * OneGameScoreOptionStr.
		 */
		private int currentMode = ONE_GAME_UNFINISH;
		/**
		 * Views are kept per position for the adapter's lifetime, so asking for position 2 twice
		 * returns the same view with its listener and score rows intact; the convertView offered
		 * by the list is not used.
		 */
		private Map<Integer,View> mConstantViewMap = new HashMap<Integer,View>();
		
		public TeamCompScoreOptionAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Fixed at five rows, independent of any data.
			return 5;
		}

		@Override
		public Object getItem(int postion) {
			Object obj = new Object();
			return obj;
		}

		@Override
		public long getItemId(int postion) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int postion, View view, ViewGroup parent) {
			View retView = null;
			
			if(mConstantViewMap.containsKey(postion)){
				retView = mConstantViewMap.get(postion);
			}else{
				
				retView = LayoutInflater.from(mContext).inflate(R.layout.view_item_teamcomp_scoreoption_layout, null);
				//find view 
				final ScoreManagerScrollView smsv = (ScoreManagerScrollView) retView.findViewById(R.id.competitionScoreLv);
				final Button restartBtn = (Button) retView.findViewById(R.id.restartBtn);
				
				restartBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(currentMode == ONE_GAME_FINISH){
							smsv.newGame();
							currentMode = ONE_GAME_UNFINISH;
							restartBtn.setText(getString(R.string.PKDataScoreNewOne));
						}else{
							smsv.addScoreCompareRow();
						}
					
					}});

				smsv.setPreScore("",true);
				mConstantViewMap.put(postion, retView);
			}
			
			return retView;
		}
		
	}


}
