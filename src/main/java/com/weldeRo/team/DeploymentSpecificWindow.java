/*
 * Shows an activity for assigning players to the match slots of a team challenge, then submits
 * those assignments. `onCreate` reads a serialized `TeamBody` and a user dictionary from the
 * intent, and `DeploymentConditionAdapter` builds one list row per match slot from them. Rows use
 * a one-player or two-player layout, depending on the slot type. Tapping an avatar on the viewer's
 * own side opens `ContactChooseWindow`, and the chosen contact comes back through
 * `onActivityResult` to the stored listener and then `updateSetting`. `updateSetting` writes the
 * pick into the shared `TeamBody`, adds the contact to `userDicMaps` and refreshes the list. The
 * confirm icon sends the accumulated settings to the server.
 */
package com.weldeRo.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.AutoScrollListView;
import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactChooseWindow;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class DeploymentSpecificWindow extends UnifiedStyleActivity {
	/**
	 * Intent extra keys. `P_TEAMBODY` carries a serialized `TeamBody` and `P_USERDIC` a serialized
	 * `Dictionary`, and both are read in `extractIntent`.
	 */
	public static final String P_TEAMBODY ="p_teamBody";
	public static final String P_USERDIC ="p_userDic";
	/**
	 * Request code for the contact picker; `onActivityResult` only reacts to this value.
	 */
	private static final int SELECT_CONTACT_REQUEST_CODE = 2;
	private View teamCompHeaderLayout;
	private LinearLayout leftCompHeaderLayout;
	private LinearLayout rightCompHeaderLayout;
	private TextView leftTeamTv;
	private TextView rightTeamTv;
	private Button addCompBtn;

	private AutoScrollListView depolymentSpecificLv;

	private ChallengeResultBody.TeamBody mTeamDeploymentInfo;
	/**
	 * Set by each `selectContact` call and invoked from `onActivityResult`, so only the most
	 * recent click's listener receives the chosen contact.
	 */
	private PlayerKillerWindow.ContactSelectListener listener;
	private ChallengeResultBody.Dictionary usersDic;
	/**
	 * Maps a user id to (nickname, avatar path). The adapter reads it for every row, and
	 * `updateSetting` adds newly chosen contacts to it.
	 */
	private Map<Integer, Pair<String,String>> userDicMaps;
	/**
	 * `extractIntent` must run before `initFace`, because `initFace` dereferences
	 * `mTeamDeploymentInfo` for the team names and the adapter count.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_deployment_specific_layout);
		customActionbar();
		
		extractIntent();
		initFace();

	}

	@SuppressLint("UseSparseArrays")
	private void extractIntent() {
		this.mTeamDeploymentInfo = (ChallengeResultBody.TeamBody) getIntent().getSerializableExtra(P_TEAMBODY);
		this.usersDic = (ChallengeResultBody.Dictionary) getIntent().getSerializableExtra(P_USERDIC);
		
		//noted that , the correspond avatar may be 'blank' & the nick may be null ,if 't exist in user DIC
		userDicMaps=ChallengeResultBodyParser.fromDicToHash2(usersDic);
		// When the dictionary extra is missing, the map is replaced with an empty one, so later
		// `containsKey` lookups simply find nothing.
		if(usersDic==null) userDicMaps=new HashMap<Integer, Pair<String,String>>();
	}
	/**
	 * Returns "" for unknown ids, including the -1 placeholder. `loadUserAvatarForThis` then shows
	 * the add icon instead of loading a URL.
	 */
	private String getAvatarurlByUserid(int userid){
		return userDicMaps.containsKey(userid)?userDicMaps.get(userid).second:"";
	}
	private void initFace() {
		teamCompHeaderLayout = findViewById(R.id.teamCompHeaderLayout);
		leftCompHeaderLayout = (LinearLayout) findViewById(R.id.leftTeamLayout);
		rightCompHeaderLayout = (LinearLayout) findViewById(R.id.rightTeamLayout);
		
		depolymentSpecificLv = (AutoScrollListView) findViewById(R.id.deploymentSpecificLv);
		leftTeamTv = (TextView) findViewById(R.id.leftTeam);
		rightTeamTv = (TextView) findViewById(R.id.rightTeam);
		
		leftTeamTv.setText(mTeamDeploymentInfo.getFromTeamName());
		rightTeamTv.setText(mTeamDeploymentInfo.getToTeamName());
		addCompBtn = (Button) findViewById(R.id.deploymentSpecificAdd);
		// The button is hidden, but `layoutWidget` still reads and sets its `LinearLayout` params,
		// so it must remain in the layout as a `LinearLayout` child.
		addCompBtn.setVisibility(View.GONE);
		layoutWidget();
		// The adapter is created only after the intent data is loaded, since `getCount` and
		// `getView` read `mTeamDeploymentInfo` directly.
		deploymentConditionAdapter = new DeploymentConditionAdapter(this);
		depolymentSpecificLv.setAdapter(deploymentConditionAdapter);
		deploymentConditionAdapter.notifyDataSetChanged();
	}
	
	private void customActionbar(){
		setTitle(getString(R.string.TeamDeployActionTitle));
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(R.drawable.selector_option_sure);
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// If the parser reports the current settings as not allowed, the code shows a
				// toast and sends no request.
				if(!ChallengeResultBodyParser.checkAllowSetting(mTeamDeploymentInfo)){
					toastMsg("请选择你的成员");
					return;
				}
				startProGressDialog(getString(R.string.TeamDeployCommiting),defaultCancelListener);
				// The settings sent are extracted from `mTeamDeploymentInfo` at click time, so
				// they include every pick written by `updateSetting`.
				mCurrentRequest=TeamCompoment.commitChallengeSetting(mTeamDeploymentInfo.getChallengeID(), ChallengeResultBodyParser.extractSettingDetail(mTeamDeploymentInfo), new WebInteractionController.OnResultListener() {
					
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
						stopProgressDialog();
						// `RESULT_OK` tells the calling activity that the deployment was committed
						// before this screen closes.
						setResult(RESULT_OK);
						finish();
						toastMsg(getString(R.string.TeamDeploySuccess));
					}
					
					// An empty result only dismisses the dialog; the screen stays open with its
					// current picks.
					public void onNull(int type, String errCode) {
						stopProgressDialog();
					}
					
					public void onFaile(int type, String errCode) {
						stopProgressDialog();
						dealResultCode(type, errCode);
					}
				});
			}
		});
	}

	private void layoutWidget() {
		// Margins scale with the device rates. For example, a `widthRate` of 1.5 gives
		// (int)(105*1.5) = 157 px on each side.
		LinearLayout.LayoutParams addParams = (LinearLayout.LayoutParams) addCompBtn.getLayoutParams();
		addParams.setMargins((int) (BaseApplication.widthRate * 105), (int) (BaseApplication.heightRate * 25),
				(int) (BaseApplication.widthRate * 105), (int) (BaseApplication.heightRate * 25));
		addCompBtn.setLayoutParams(addParams);
		customViewLayoutParams(leftCompHeaderLayout, 0, (int) (BaseApplication.heightRate * 88), new Pair<Boolean, Boolean>(false, true));
		customViewLayoutParams(rightCompHeaderLayout, 0, (int) (BaseApplication.heightRate * 88), new Pair<Boolean, Boolean>(false, true));
		
		teamCompHeaderLayout.setPadding((int)(BaseApplication.widthRate*30), (int)(BaseApplication.widthRate*15), (int)(BaseApplication.widthRate*30),(int)(BaseApplication.widthRate*30));

		
	}
	
	class DeploymentConditionAdapter extends BaseAdapter {
		private Context mContext;

		public DeploymentConditionAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Slot type 0 maps to the one-player layout and any other type to the two-player layout,
		 * so the value here is always 0 or 1.
		 */
		public int getItemViewType(int position) {
			return ChallengeResultBodyParser.getChallengType(mTeamDeploymentInfo, position) == 0 ? 0 : 1;

		}

		/**
		 * Must match the two values `getItemViewType` returns, so recycled views are only reused
		 * by rows of the same layout.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * One row per entry in the detail list, or 0 when the body, its `InfoBodys` or the detail
		 * list is null.
		 */
		public int getCount() {
			return mTeamDeploymentInfo == null || mTeamDeploymentInfo.getInfoBodys() == null
					|| mTeamDeploymentInfo.getInfoBodys().getDetail() == null ? 0
							: mTeamDeploymentInfo.getInfoBodys().getDetail().size();
		}

		/**
		 * Rows are resolved by position against `mTeamDeploymentInfo`, so no item object or id is
		 * provided.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int postion, View view, ViewGroup parent) {
			// Declared as `Object` because a one-player row holds an `Integer` id, while a
			// two-player row holds a `Pair<Integer, Integer>`.
			Object challengeSideIDPair;
			Object beChallengeSideIDPair;
            //catch if the self is the beChallenger! so change the pair
			if (!ChallengeResultBodyParser.getSelfIsChallengeCreator(mTeamDeploymentInfo)) {
				beChallengeSideIDPair = ChallengeResultBodyParser
						.getDeployChallengePlayers(mTeamDeploymentInfo, postion);
				challengeSideIDPair = (getItemViewType(postion) == 0) ? -1 : new Pair<Integer, Integer>(-1, -1);
			} else {
				challengeSideIDPair = ChallengeResultBodyParser
						.getDeployChallengePlayers(mTeamDeploymentInfo, postion);
				beChallengeSideIDPair = (getItemViewType(postion) == 0) ? -1 : new Pair<Integer, Integer>(-1, -1);
			}

			if (getItemViewType(postion) == 0) {
				// first(challengeSide)->left
				SingleViewHolder viewHolder;
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.view_item_deployspec_single, null);
					viewHolder = new SingleViewHolder();
					viewHolder.challengeSideIv = (ImageView) view.findViewById(R.id.leftCompetitorIv);
					viewHolder.challengeSideNameTv = (TextView) view.findViewById(R.id.leftCompetitorNameTv);

					viewHolder.beChallengeSideIv = (ImageView) view.findViewById(R.id.rightCompetitorIv);
					viewHolder.beChallengeSideNameTv = (TextView) view.findViewById(R.id.rightCompetitorNameTv);
					view.setTag(viewHolder);
				} else
					viewHolder = (SingleViewHolder) view.getTag();
				/*
				 * the default id is "-1"; in that case the name stays empty
				 */
				viewHolder.challengeSideNameTv.setText("");
				// Names are cleared first because a recycled view may still show the previous
				// row's nicknames.
				viewHolder.beChallengeSideNameTv.setText("");
				String challengeAvatarUrl="";
				String beChallegnedAvatarUrl="";
				
				// Avatar paths are looked up only for real ids; a -1 keeps the empty string, which
				// produces the add icon.
				if((Integer)challengeSideIDPair!= -1){
					challengeAvatarUrl=getAvatarurlByUserid((Integer)challengeSideIDPair);
					
				}
				if((Integer)beChallengeSideIDPair!= -1){
					beChallegnedAvatarUrl=getAvatarurlByUserid((Integer)beChallengeSideIDPair);
				}
				if ((Integer) challengeSideIDPair != -1 && userDicMaps.containsKey(challengeSideIDPair))
					viewHolder.challengeSideNameTv.setText(userDicMaps.get(challengeSideIDPair).first);
				
				if ((Integer) beChallengeSideIDPair != -1 && userDicMaps.containsKey(beChallengeSideIDPair))
					viewHolder.beChallengeSideNameTv.setText(userDicMaps.get(beChallengeSideIDPair).first);
				
				if ((Integer) challengeSideIDPair != -1 && userDicMaps.containsKey(challengeSideIDPair)) {
					Pair<String,String> userBasicInfo = userDicMaps.get(challengeSideIDPair);
					viewHolder.challengeSideNameTv.setText(userBasicInfo.first);
				}

				if ((Integer) beChallengeSideIDPair != -1 && userDicMaps.containsKey(beChallengeSideIDPair)){
					Pair<String,String> userBasicInfo = userDicMaps.get(beChallengeSideIDPair);
					viewHolder.beChallengeSideNameTv.setText(userBasicInfo.first);
				}
				
				// Each tag records the row position, the name view to update and field -1
				// (one-player slot). The URL is compared in the image callback to detect a view
				// reused for another row.
				viewHolder.challengeSideIv.setTag(new ChooseableIvTag(postion, viewHolder.challengeSideNameTv, -1,
						getAvatarurlByUserid((Integer)challengeSideIDPair)));
				viewHolder.beChallengeSideIv.setTag(new ChooseableIvTag(postion, viewHolder.beChallengeSideNameTv, -1,
						getAvatarurlByUserid((Integer)beChallengeSideIDPair)));
				
				// Only the viewer's own side becomes clickable for choosing a player.
				if (ChallengeResultBodyParser.getSelfIsChallengeCreator(mTeamDeploymentInfo)) {
					viewHolder.challengeSideIv.setOnClickListener(defaultChooseClickListener);
				} else {
					viewHolder.beChallengeSideIv.setOnClickListener(defaultChooseClickListener);
				}
				loadUserAvatarForThis(challengeAvatarUrl, viewHolder.challengeSideIv);
				loadUserAvatarForThis(beChallegnedAvatarUrl, viewHolder.beChallengeSideIv);
				
			} else {
				DoubleViewHolder viewHolder;
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.view_item_deployspec_double, null);
					viewHolder = new DoubleViewHolder();
					viewHolder.challengeSideIv1 = (ImageView) view.findViewById(R.id.leftCompetitorIv);
					viewHolder.challengeSideNameTv1 = (TextView) view.findViewById(R.id.leftCompetitorNameTv);

					viewHolder.challengeSideIv2 = (ImageView) view.findViewById(R.id.leftCompetitor2Iv);
					viewHolder.challengeNameTv2 = (TextView) view.findViewById(R.id.leftCompetitorName2Tv);

					viewHolder.beChallengeSideIv1 = (ImageView) view.findViewById(R.id.rightCompetitorIv);
					viewHolder.beChallengeSideNameTv1 = (TextView) view.findViewById(R.id.rightCompetitorNameTv);

					viewHolder.beChallengeSideIv2 = (ImageView) view.findViewById(R.id.rightCompetitor2Iv);
					viewHolder.beChallengeSideNameTv2 = (TextView) view.findViewById(R.id.rightCompetitorName2Tv);
					view.setTag(viewHolder);
				} else{
					viewHolder = (DoubleViewHolder) view.getTag();
				}
				// Clears all four names so a recycled two-player view does not keep the names from
				// an earlier row.
				viewHolder.challengeSideNameTv1.setText("");
				viewHolder.challengeNameTv2.setText("");
				viewHolder.beChallengeSideNameTv1.setText("");
				viewHolder.beChallengeSideNameTv2.setText("");

				// These casts hold because the branch above built a `Pair` for every row of view
				// type 1.
				Pair<Integer, Integer> challengeSideIDPair_double = (Pair<Integer, Integer>) (challengeSideIDPair);
				Pair<Integer, Integer> beChallengeSideIDPair_double = (Pair<Integer, Integer>) beChallengeSideIDPair;
				// Field 0 or 1 tells `updateSetting` which half of the pair to replace when a
				// contact is picked for that avatar.
				if (ChallengeResultBodyParser.getSelfIsChallengeCreator(mTeamDeploymentInfo)) {
					viewHolder.challengeSideIv1.setTag(new ChooseableIvTag(postion, viewHolder.challengeSideNameTv1, 0,
							getAvatarurlByUserid(challengeSideIDPair_double.first)));
					viewHolder.challengeSideIv2.setTag(new ChooseableIvTag(postion, viewHolder.challengeNameTv2, 1, getAvatarurlByUserid(challengeSideIDPair_double.second)));

					viewHolder.challengeSideIv1.setOnClickListener(defaultChooseClickListener);
					viewHolder.challengeSideIv2.setOnClickListener(defaultChooseClickListener);
				} else {
					viewHolder.beChallengeSideIv1.setTag(new ChooseableIvTag(postion, viewHolder.beChallengeSideNameTv1,
							0, getAvatarurlByUserid(beChallengeSideIDPair_double.first)));
					viewHolder.beChallengeSideIv2.setTag(new ChooseableIvTag(postion, viewHolder.beChallengeSideNameTv2,
							1, getAvatarurlByUserid(beChallengeSideIDPair_double.second)));

					viewHolder.beChallengeSideIv1.setOnClickListener(defaultChooseClickListener);
					viewHolder.beChallengeSideIv2.setOnClickListener(defaultChooseClickListener);
				}
				// Fills all four slots, including the opponent's -1 placeholders, which get the
				// add icon and an empty name.
				fillPlayerBasicInfo(viewHolder.challengeSideIv1, viewHolder.challengeSideNameTv1, challengeSideIDPair_double.first);
				fillPlayerBasicInfo(viewHolder.challengeSideIv2, viewHolder.challengeNameTv2, challengeSideIDPair_double.second);
				
				fillPlayerBasicInfo(viewHolder.beChallengeSideIv1, viewHolder.beChallengeSideNameTv1, beChallengeSideIDPair_double.first);	
				fillPlayerBasicInfo(viewHolder.beChallengeSideIv2, viewHolder.beChallengeSideNameTv2, beChallengeSideIDPair_double.second);		
				
			}

			return view;
		}
		
		/**
		 * For -1, only the add icon is set and the name stays as cleared by `getView`. Otherwise
		 * the nickname (or "") is shown and the avatar load starts.
		 */
		private void fillPlayerBasicInfo(ImageView avtarIv,TextView nicknameTv,int playerId){
			if(playerId==-1){
				avtarIv.setImageResource(R.drawable.ic_deployment_add);
			}else{
				nicknameTv.setText(userDicMaps.containsKey(playerId)?userDicMaps.get(playerId).first:"");
				loadUserAvatarForThis(getAvatarurlByUserid(playerId), avtarIv);
			}
		}
		
		class DoubleViewHolder {
			TextView beChallengeSideNameTv1;
			ImageView beChallengeSideIv1;
			TextView challengeSideNameTv1;
			ImageView challengeSideIv1;

			TextView beChallengeSideNameTv2;
			ImageView beChallengeSideIv2;
			TextView challengeNameTv2;
			ImageView challengeSideIv2;
		}
		
		class SingleViewHolder {
			TextView beChallengeSideNameTv;
			ImageView beChallengeSideIv;
			TextView challengeSideNameTv;
			ImageView challengeSideIv;
		}

	}

	/**
	 * Acts only on `IndexImageView` clicks. On selection it shows the chosen nickname immediately
	 * in the tagged `TextView`, then records the pick through `updateSetting`.
	 */
	View.OnClickListener defaultChooseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final ChooseableIvTag tag = (ChooseableIvTag) v.getTag();
			if (v instanceof IndexImageView) {
				selectContact(new PlayerKillerWindow.ContactSelectListener() {

					public void onSelectFinish(ContactBookItem item) {
						tag.matchNickTv.setText(item.getFullNickName());
						updateSetting(tag.postion, item,tag.field);
					}
				});
			}
		}
	};

	/**
	 * Per-avatar data that connects a click and an async image load back to its row: position,
	 * name view, slot field and expected avatar path.
	 */
	public class ChooseableIvTag {
		int postion;
		TextView matchNickTv;
		// 0 : first player; 1: second player of a double; -1 for singles
		int field;
		String url;
		public ChooseableIvTag(int postion, TextView matchNickTv, int field,String url) {
			super();
			this.postion = postion;
			this.matchNickTv = matchNickTv;
			this.field = field;
			this.url=url;
		}
	}

	/**
	 * Opens the picker for the viewer's own team: `fromTeamID` when the viewer created the
	 * challenge, otherwise `toTeamID`. The result arrives in `onActivityResult`.
	 */
	public void selectContact(PlayerKillerWindow.ContactSelectListener listener) {
		this.listener = listener;
		Intent intent = new Intent(this, ContactChooseWindow.class);
		intent.putExtra("chooseAim", 2);
		int teamId = ChallengeResultBodyParser.getSelfIsChallengeCreator(mTeamDeploymentInfo)?mTeamDeploymentInfo.getFromTeamID():mTeamDeploymentInfo.getToTeamID();
		intent.putExtra("teamId", teamId);
		startActivityForResult(intent, SELECT_CONTACT_REQUEST_CODE);
	}

	/**
	 * Rebuilds the slot's setting from the chosen user. A one-player slot becomes {userId}, and a
	 * two-player slot replaces only the half named by `field`. For example, with a current pair of
	 * (12, 34), field 1 and a picked user of 56, the setting becomes {12, 56}. Other types leave
	 * `setting` null, and that null is written.
	 */
	public void updateSetting(int postion, ContactBookItem item,int field) {
		ChallengeResultBody.TeamBody.InfoBodys tempInfoBodies = mTeamDeploymentInfo.getInfoBodys();
		int type = tempInfoBodies.getDetail().get(postion).getType();
		Object pair = ChallengeResultBodyParser.getDeployChallengePlayers(mTeamDeploymentInfo, postion);
		int[] setting = null;
		switch (type) {
		case 0:
			setting = new int[]{item.getUserId()};
			break;
		case 1:
			setting = new int[2];
			if (field == 0) {
				setting[0] = item.getUserId();
				setting[1] = (Integer) ((Pair) pair).second;
			} else {
				setting[0] = (Integer) ((Pair) pair).first;
				setting[1] = item.getUserId();
			}
			break;
		default:
			break;
		}
		tempInfoBodies.getDetail().get(postion).setSetting(setting);
		//add into dictionary board which is currently exist , may be the key of a new used contact
		Pair<String,String> playerBasicInfo = new Pair<String, String>(item.getFullNickName(),item.getAvatarUrl());
		userDicMaps.put(item.getUserId(), playerBasicInfo);
		// The refresh rebinds every row from the updated `TeamBody` and dictionary.
		deploymentConditionAdapter.notifyDataSetChanged();
	}

	DeploymentConditionAdapter deploymentConditionAdapter;

	/**
	 * An empty path shows the add icon. Otherwise the image loads asynchronously from the API
	 * server joined with the path, and the bitmap is applied only when the callback reports code
	 * 0.
	 */
	private void loadUserAvatarForThis(String rikeUrl,final ImageView aimIv) {

		if(aimIv==null) return;
		if(TextUtils.isEmpty(rikeUrl)){
			aimIv.setImageResource(R.drawable.ic_deployment_add);
		}else{
			String selfUrl = DBConfiguration.apiServer+rikeUrl;
			WebInteractionController.getInstance().loadImgae(selfUrl, new WebInteractionController.Function() {
				
				public void callback(Object... params) {
					int rtnCode =(Integer) params[0];
					if(rtnCode==0){
						//success
						Bitmap bm  = (Bitmap) params[1];
						/**
						 * the view may have been recycled by the adapter meanwhile, so only set the bitmap if the tag still matches this url
						 */
						if(aimIv.getTag() instanceof ChooseableIvTag&&((ChooseableIvTag)aimIv.getTag()).url.equals(rikeUrl)){
							aimIv.setImageBitmap(bm);
						}
					}
				}
			});
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_CONTACT_REQUEST_CODE:
			// A result is handled only when it is OK, carries data and has a listener from
			// `selectContact`. The chosen contact arrives in the "finish_action" extra.
			if (resultCode == RESULT_OK && data != null && listener != null) {
				// get the selected contact
				ContactBookItem item = (ContactBookItem) data.getSerializableExtra("finish_action");
				listener.onSelectFinish(item);
			}
			break;

		default:
			break;
		}

	}

}
