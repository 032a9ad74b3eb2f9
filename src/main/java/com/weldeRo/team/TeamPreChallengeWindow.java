/*
 * An Android screen on which the user's own team sets up a challenge against another team. It
 * builds a list of match slots, each either singles (0) or doubles (1), and the user can add,
 * delete or switch those slots before sending them. onCreate reads the intent extras first, then
 * sets up the layout, the action bar and the views. One PreChallengeDetail list of integers, owned
 * by the adapter, drives both the rows that are shown and the JSON that is sent. The confirm icon
 * turns that list into a JSON array and sends it with both team ids through
 * TeamCompoment.requestTeamChallenge, and a successful send closes the screen.
 */
package com.weldeRo.team;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.AutoScrollListView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 队际约战细则模块
 */

public class TeamPreChallengeWindow extends UnifiedStyleActivity implements OnClickListener {

    /**
     * Intent extra keys read in getArgument. A caller passes the challenged team's id as an int,
     * its display name as a String, and the own team's TeamInfoModel as a Serializable.
     */
    public static final String ARG_BECHALLENGE_ID = "beChallengeId";
    public static final String ARG_BECHALLENGE_NICK = "beChallengeNick";
    public static final String ARG_SELF_TEAM_INFO = "selfTeamInfo";

    private View teamCompHeaderLayout;
    private LinearLayout leftCompHeaderLayout, rightCompHeaderLayout;
    private AutoScrollListView depolymentSpecificLv;
    private TextView leftTeamTv, rightTeamTv;
    private Button addCompBtn;

    /**
     * Created in initFace. It is the only holder of the match list, which both the add button and
     * the confirm icon read.
     */
    private SureSessionAdapter mAdapter;
    private TeamInfoModel mTeamInfoModel;
    /**
     * Falls back to -1 when the extra is missing, and that value is passed unchanged into the
     * challenge request.
     */
    private int beChallengeId;
    private String beChallengeNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initFace, because initFace reads mTeamInfoModel.getName() and
        // beChallengeNick to fill the two team labels.
        getArgument();
        setContentView(R.layout.view_deployment_specific_layout);
        customActionbar();
        initFace();
    }

    private void getArgument() {
        beChallengeId = getIntent().getIntExtra(ARG_BECHALLENGE_ID, -1);
        beChallengeNick = getIntent().getStringExtra(ARG_BECHALLENGE_NICK);
        mTeamInfoModel = (TeamInfoModel) getIntent().getSerializableExtra(ARG_SELF_TEAM_INFO);
    }

    /**
     * Shows the confirm icon on the right of the action bar. Its click checks the match list and
     * sends the challenge request.
     */
    private void customActionbar() {
        setTitle(getString(R.string.TeamPreDeployActionTitle));
        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setImageResource(R.drawable.selector_option_sure);
        mRightIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // extractCommitDetailStr returns null when every row has been deleted, and
                // TextUtils.isEmpty treats null as empty. So an empty list only shows the toast
                // and sends nothing. The JSON is built again for the request below.
                if (TextUtils.isEmpty(mAdapter.getDeployDetailStr())) {
                    toastMessage("必须设置比赛项目");
                } else {
                    // The pending request is stored in mCurrentRequest, a field of the base
                    // activity. The progress dialog uses the base activity's default cancel
                    // listener.
                    startProGressDialog(getString(R.string.TeamChallengeMsgSending), getDefaultCancelListener());
                    mCurrentRequest = TeamCompoment.requestTeamChallenge(mTeamInfoModel.getId(), beChallengeId,
                                    mAdapter.getDeployDetailStr(), new WebInteractionController.OnResultListener() {

                                        @Override
                                        public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                                            // A successful send shows a confirmation toast and
                                            // closes the screen.
                                            stopProgressDialog();
                                            toastMsg(getString(R.string.TeamChallengeMsgSendSuccess));
                                            finish();
                                        }

                                        @Override
                                        public void onNull(int errType, String errCode) {
                                            // This outcome only dismisses the dialog and shows no
                                            // message, so the screen stays open as it was.
                                            stopProgressDialog();
                                        }

                                        @Override
                                        public void onFaile(int resultCode, String message) {
                                            // On failure the screen stays open with the list
                                            // intact, so the user can tap confirm again.
                                            stopProgressDialog();
                                            toastMsg(getString(R.string.TeamChallengeMsgSendFail));
                                        }
                                    });
                }
            }
        });
    }

    private void initFace() {
        teamCompHeaderLayout = findViewById(R.id.teamCompHeaderLayout);
        leftCompHeaderLayout = (LinearLayout) findViewById(R.id.leftTeamLayout);
        rightCompHeaderLayout = (LinearLayout) findViewById(R.id.rightTeamLayout);
        depolymentSpecificLv = (AutoScrollListView) findViewById(R.id.deploymentSpecificLv);
        leftTeamTv = (TextView) findViewById(R.id.leftTeam);
        // The left header shows the own team and the right header shows the challenged team,
        // matching the left and right competitor columns in each row.
        leftTeamTv.setText(mTeamInfoModel.getName());
        rightTeamTv = (TextView) findViewById(R.id.rightTeam);
        rightTeamTv.setText(beChallengeNick);
        addCompBtn = (Button) findViewById(R.id.deploymentSpecificAdd);
        addCompBtn.setOnClickListener(this);
        layoutWidget();
        mAdapter = new SureSessionAdapter(this);
        depolymentSpecificLv.setAdapter(mAdapter);
    }

    /**
     * Design sizes are scaled by the screen ratios in BaseApplication and then truncated to int.
     * For example, with widthRate 1.5 the 105 side margin becomes (int) 157.5 = 157.
     */
    private void layoutWidget() {
        LinearLayout.LayoutParams addParams = (LinearLayout.LayoutParams) addCompBtn.getLayoutParams();
        addParams.setMargins((int) (105 * BaseApplication.widthRate), (int) (25 * BaseApplication.heightRate),
                        (int) (105 * BaseApplication.widthRate), (int) (25 * BaseApplication.heightRate));
        addCompBtn.setLayoutParams(addParams);
        customViewLayoutParams(leftCompHeaderLayout, 0, (int) (88 * BaseApplication.heightRate),
                        new Pair<>(false, true));
        customViewLayoutParams(rightCompHeaderLayout, 0, (int) (88 * BaseApplication.heightRate),
                        new Pair<>(false, true));
        teamCompHeaderLayout.setPadding((int) (30 * BaseApplication.widthRate), (int) (15 * BaseApplication.widthRate),
                        (int) (30 * BaseApplication.widthRate), (int) (30 * BaseApplication.widthRate));
    }

    @Override
    public void iconClickEvent() {
        finish();
    }

    /**
     * Handles only the add button; any other id falls through the switch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deploymentSpecificAdd:
                mAdapter.addRow();
                // addRow has already appended the row, so getCount() - 1 is the index of the new
                // singles row, and the list scrolls it into view.
                depolymentSpecificLv.requestPositionToScreen(depolymentSpecificLv.getCount() - 1, true);
                break;
        }
    }

    /**
     * Adapter that maps each integer in PreChallengeDetail to one row and edits that list in
     * place. Every edit is followed by notifyDataSetChanged so the list redraws.
     */
    class SureSessionAdapter extends BaseAdapter {

        /**
         * Starts with three slots, [0, 0, 1]: two singles followed by one doubles.
         */
        private PreChallengeDetail detail = new PreChallengeDetail();

        private Context mContext;

        public SureSessionAdapter(Context context) {
            this.mContext = context;
        }

        public String getDeployDetailStr() {
            return detail.extractCommitDetailStr();
        }

        @Override
        public int getCount() {
            return detail.getSize();
        }

        @Override
        public Object getItem(int postion) {
            return detail.getItem(postion);
        }

        @Override
        public long getItemId(int postion) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let ListView recycle singles and doubles rows separately. A recycled
            // view handed to getView therefore has the same layout as its position, which the
            // getTag casts below rely on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a singles row and any other value is a doubles row.
            return detail.getItem(position) == 0 ? 0 : 1;
        }

        @Override
        public View getView(int postion, View view, ViewGroup parent) {
            SingleViewHolder singleViewHolder;
            DoubleViewHolder doubleViewHolder;
            if (getItemViewType(postion) == 0) {
                // 单打
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.view_item_single_deployment, null);
                    singleViewHolder = new SingleViewHolder();
                    singleViewHolder.statusTv = (TextView) view.findViewById(R.id.deploymentTypeTv);
                    singleViewHolder.challengeSideIv = (ImageView) view.findViewById(R.id.leftCompetitorIv);
                    singleViewHolder.challengeSideNameTv = (TextView) view.findViewById(R.id.leftCompetitorNameTv);
                    singleViewHolder.beChallengeSideIv = (ImageView) view.findViewById(R.id.rightCompetitorIv);
                    singleViewHolder.beChallengeSideNameTv = (TextView) view.findViewById(R.id.rightCompetitorNameTv);
                    singleViewHolder.delIv = (ImageView) view.findViewById(R.id.deploymentDelIv);
                    view.setTag(singleViewHolder);
                } else {
                    singleViewHolder = (SingleViewHolder) view.getTag();
                }
                // Views are recycled across positions, so the current position is written to the
                // tags on every bind. The click listeners read the tag when clicked to find which
                // slot to change.
                singleViewHolder.statusTv.setTag(postion);
                singleViewHolder.delIv.setTag(postion);
                singleViewHolder.delIv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        // pos is a primitive int, so List.remove(int) removes by index, not the
                        // first element equal to that value. Deleting at 1 from [0, 0, 1] leaves
                        // [0, 1].
                        detail.delItem(pos);
                        notifyDataSetChanged();
                    }
                });
                singleViewHolder.statusTv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int postion = (int) view.getTag();
                        // Tapping the type label on a singles row turns that slot into doubles.
                        // The changed view type then makes the list inflate the doubles layout for
                        // it.
                        reverseOneChallengeType(postion, 1);
                    }
                });
            } else {
                // 双打
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.view_item_double_deploy, null);
                    doubleViewHolder = new DoubleViewHolder();
                    doubleViewHolder.statusTv = (TextView) view.findViewById(R.id.TeamDeployCompTypeTv);
                    doubleViewHolder.challengeSideIv1 = (ImageView) view.findViewById(R.id.leftCompetitorIv);
                    doubleViewHolder.challengeSideNameTv1 = (TextView) view
                                    .findViewById(R.id.leftCompetitorNameTv);
                    doubleViewHolder.challengeSideIv2 = (ImageView) view.findViewById(R.id.leftCompetitor2Iv);
                    doubleViewHolder.challengeNameTv2 = (TextView) view.findViewById(R.id.leftCompetitorName2Tv);
                    doubleViewHolder.beChallengeSideIv1 = (ImageView) view.findViewById(R.id.rightCompetitorIv);
                    doubleViewHolder.beChallengeSideNameTv1 = (TextView) view
                                    .findViewById(R.id.rightCompetitorNameTv);
                    doubleViewHolder.beChallengeSideIv2 = (ImageView) view.findViewById(R.id.rightCompetitor2Iv);
                    doubleViewHolder.beChallengeSideNameTv2 = (TextView) view
                                    .findViewById(R.id.rightCompetitorName2Tv);
                    doubleViewHolder.delIv = (ImageView) view.findViewById(R.id.deploymentDelIv);
                    view.setTag(doubleViewHolder);
                } else {
                    doubleViewHolder = (DoubleViewHolder) view.getTag();
                }
                doubleViewHolder.statusTv.setTag(postion);
                doubleViewHolder.statusTv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int postion = (int) view.getTag();
                        // Tapping the type label on a doubles row turns it back into singles.
                        reverseOneChallengeType(postion, 0);
                    }
                });

                doubleViewHolder.delIv.setTag(postion);
                doubleViewHolder.delIv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        detail.delItem(pos);
                        notifyDataSetChanged();
                    }
                });

            }
            return view;
        }

        /**
         * Overwrites the slot's type and refreshes. The position must be within the current list,
         * or ArrayList.set throws IndexOutOfBoundsException.
         */
        private void reverseOneChallengeType(int postion, int chalType) {
            detail.setItem(postion, chalType);
            notifyDataSetChanged();
        }

        /**
         * New slots are always singles (0). The user toggles them afterwards.
         */
        public void addRow() {
            detail.addItem(0);
            notifyDataSetChanged();
        }

        class SingleViewHolder {
            private TextView statusTv, challengeSideNameTv, beChallengeSideNameTv;
            private ImageView challengeSideIv, beChallengeSideIv, delIv;
        }

        class DoubleViewHolder {
            private ImageView challengeSideIv1, challengeSideIv2, beChallengeSideIv1, beChallengeSideIv2, delIv;
            private TextView statusTv, challengeSideNameTv1, challengeNameTv2, beChallengeSideNameTv1,
                            beChallengeSideNameTv2;
        }

        /**
         * Ordered list of match types, one per row. Indexes match adapter positions, and the order
         * is kept in the submitted JSON.
         */
        public class PreChallengeDetail {

            private List<Integer> chalDetail = new ArrayList<>();

            public PreChallengeDetail() {
                chalDetail.add(0);
                chalDetail.add(0);
                chalDetail.add(1);
            }

            public int getItem(int postion) {
                return chalDetail.get(postion);
            }

            public void addItem(int detail) {
                chalDetail.add(detail);
            }

            public void delItem(int postion) {
                chalDetail.remove(postion);
            }

            /**
             * Builds one object per slot in list order. For example, [0, 0, 1] becomes
             * [{"type":0},{"type":0},{"type":1}]. An empty list returns null rather than "[]", and
             * the confirm check depends on that. Any JSONException is printed and the object is
             * still added.
             */
            public String extractCommitDetailStr() {
                if (chalDetail.size() != 0) {
                    JSONArray jsonEntity = new JSONArray();
                    for (int type : chalDetail) {
                        JSONObject jsonItem = new JSONObject();
                        try {
                            jsonItem.put("type", type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonEntity.put(jsonItem);
                    }
                    return jsonEntity.toString();
                } else {
                    return null;
                }
            }

            public void setItem(int postion, int type) {
                chalDetail.set(postion, type);
            }

            public int getSize() {
                return chalDetail.size();
            }
        }
    }

}
