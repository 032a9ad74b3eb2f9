/*
 * Lets the user pick one of four seats in a doubles game and join it. The constructor inflates the
 * seat view and collects its four avatar image views and name text views. The arrays are addressed
 * by seat index field * 2 + position. On each game-info update, seats already held by players are
 * filled in and locked. Each free seat gets a click handler that records the chosen field and
 * position and enables the join button. onStartup must run before the seats are used, because it
 * attaches the fragment, shows the view and looks up joinBtn. Pressing join posts the seat and, on
 * success, moves the fragment to the joined state.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.CreateDoublesCompetitionView;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.DoubleCompetitionFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.MultiViewSwitchLayout;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompJoiningDoubleState extends CompetitionState implements ICompetitionState {
    protected CreateDoublesCompetitionView joiningPageLayout;
    protected ImageView tlIv;
    protected TextView tlTv;
    protected ImageView trIv;
    protected TextView trTv;
    protected ImageView blIv;
    protected TextView blTv;
    protected ImageView brIv;
    protected TextView brTv;
    protected TextView mPromptTv;

    private View joinCompView;
    ModuleFragment mAttachFragment;
    TextView promptTv;
    Button joinBtn;
    /**
     * Field and position chosen by the last seat click, each 0 or 1. Both start at 0, but the join
     * button stays disabled until a click sets them.
     */
    private int selectFiled;
    private int selectPos;
    /**
     * One flag per seat, in the same order as ivs and tvs. A flag is cleared when a player is
     * found in that seat and is never set back to true in this class, so a taken seat stays
     * unclickable.
     */
    private boolean[] selectAble = {true, true, true, true};
    ImageView[] ivs;
    TextView tvs[];

    @SuppressLint("InflateParams")
    public CompJoiningDoubleState(Context context, DataFragment.CompBean info) {
        super(context, info);

        joinCompView = LayoutInflater.from(context).inflate(R.layout.view_choosepos_layout, null);

        joiningPageLayout = (CreateDoublesCompetitionView) joinCompView.findViewById(R.id.createCompetitionView);
        tlIv = joiningPageLayout.getTopLeftIv();
        trIv = joiningPageLayout.getTopRightIv();
        blIv = joiningPageLayout.getBottomLeftIv();
        brIv = joiningPageLayout.getBottomRightIv();
        // Text views are taken by fixed index: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right. The seat index field * 2 + position addresses tvs and ivs directly, so
        // both arrays must share this order.
        tvs = joiningPageLayout.getAllTextView();
        tlTv = tvs[0];
        trTv = tvs[1];
        blTv = tvs[2];
        brTv = tvs[3];
        ivs = joiningPageLayout.getAllImageView();

        // Every seat starts with the choose-seat icon until game info marks it taken.
        for (int i = 0; i < ivs.length; i++) {
            ivs[i].setImageResource(R.drawable.ic_choosepos);
        }

        mPromptTv =  (TextView) joinCompView.findViewById(R.id.choosePos_paper);
        updateGameInfo(null);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onStartup(LayoutInflater inflater, final ModuleFragment fragment) {
        // Kept so the join callback and the back button can reach the fragment to change state.
        mAttachFragment = fragment;

        promptTv = ((TextView) joinCompView.findViewById(R.id.choosePos_paper));

        // The 5/7-of-screen height is applied only when an activity is available. layoutWidget,
        // run at the end of this method, sets the height again to a scaled fixed value, and that
        // later value is the one left on the view.
        if (fragment.getActivity() != null) {
            LinearLayout.LayoutParams muLayoutParams = (LinearLayout.LayoutParams) joiningPageLayout.getLayoutParams();
            // For a 1400-pixel display, 1400 / 7 = 200, and 200 * 5 = 1000.
            muLayoutParams.height = (fragment.getActivity().getWindowManager().getDefaultDisplay().getHeight() / 7) * 5;
            joiningPageLayout.setLayoutParams(muLayoutParams);
        }
        MultiViewSwitchLayout layout = (MultiViewSwitchLayout) fragment.getMainFace();

        List<View> childs = layout.getChilds();

        // The view is appended to the layout's child list and then shown by its index, size minus
        // one, with this state's flag passed along.
        childs.add(joinCompView);

        joinCompView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.switchToOther(childs.size() - 1, getStateFlag());

        layout.refresh();

        joinBtn = (Button) joinCompView.findViewById(R.id.commit_btn);

        // Disabled until a free seat is clicked, so a join is sent only after selectFiled and
        // selectPos have been set by a click.
        joinBtn.setEnabled(false);

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinToComp();
            }
        });

        // Must run after joinBtn and promptTv are looked up, since it reads their layout params.
        layoutWidget();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    protected void onUpdateGameInfo() {
        super.onUpdateGameInfo();
        // Redraws the seats from gameInfo after the inherited update handling.
        generateViewByGameInfo();
    }

    /**
     * Posts the chosen seat to the addPlayer endpoint with type 2 while a progress dialog is
     * shown. The request handle is kept in mCurrentRequest.
     */
    private void joinToComp() {
        ((UnifiedStyleActivity) context).startProGressDialog(context.getString(R.string.PKLodingJoinComp), defaultCancelListener);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
        postParams.put("field", String.valueOf(selectFiled));
        postParams.put("position", String.valueOf(selectPos));
        postParams.put("playerId", DBConfiguration.selfInfo.getUserId());
        postParams.put("type", "2");
        mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/addPlayer", postParams, new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                ((UnifiedStyleActivity) context).stopProgressDialog();
                // objects[0] is a transport error code and objects[1] is the response text.
                // dealResultCode gets 1 when the request failed, 2 when the response was not valid
                // JSON, and 3 with the server's code when the server refused.
                int errCode = (Integer) objects[0];
                if (errCode == 0) {
                    String resultStr = (String) objects[1];
                    try {
                        JSONObject resultJson = new JSONObject(resultStr);
                        WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(resultJson, WebInteractionController.WebInteractionResult.class);
                        // Only result code "0" counts as joined. The fragment then switches to the
                        // joined state, built from the same gameInfo.
                        if ("0".equals(result.getResultCode())) {
                            ((DoubleCompetitionFragment) mAttachFragment).changeState(new CompJoinedDoubleState(context, gameInfo, true));
                        } else {
                            dealResultCode(3, result.getResultCode());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dealResultCode(2, e.toString());
                    }
                } else {
                    dealResultCode(1, "");
                }
            }
        });
    }


    @Override
    public void onStop(ModuleFragment fragment) {

    }

    /**
     * Scales fixed design sizes by the application's width and height rates. For example, with
     * heightRate 1.5 the seat area becomes (int)(635 * 1.5) = 952 pixels high and the button
     * (int)(88 * 1.5) = 132.
     */
    private void layoutWidget() {
        //对布局的尺寸进行重新设定
        LinearLayout.LayoutParams joinPageParams = (LinearLayout.LayoutParams) joiningPageLayout.getLayoutParams();
        joinPageParams.height = (int) (635 * BaseApplication.heightRate);
        joiningPageLayout.setLayoutParams(joinPageParams);

        LinearLayout.LayoutParams joinPaperParams = (LinearLayout.LayoutParams) promptTv.getLayoutParams();
        joinPaperParams.setMargins(joinPaperParams.leftMargin, (int) (20 * BaseApplication.heightRate), joinPaperParams.rightMargin, joinPaperParams.bottomMargin);
        promptTv.setLayoutParams(joinPaperParams);

        LinearLayout.LayoutParams joinBtnParams = (LinearLayout.LayoutParams) joinBtn.getLayoutParams();
        joinBtnParams.setMargins((int) (104 * BaseApplication.widthRate), (int) (55 * BaseApplication.heightRate), (int) (104 * BaseApplication.widthRate), joinBtnParams.bottomMargin);
        joinBtn.setLayoutParams(joinBtnParams);

        UnifiedStyleActivity.customViewLayoutParams(joinBtn, 0, (int) (88 * BaseApplication.heightRate), new Pair<>(false, true));
    }

    private void generateViewByGameInfo() {
        // Seats are filled only while the status maps to waitStart; any other status leaves the
        // view unchanged.
        switch (DataFragment.CompeType.fromString(gameInfo.getStatus())) {
            case waitStart:
                List<DataFragment.Player> players = gameInfo.getPlayers();
                if (players != null) {
                    for (final DataFragment.Player player : players) {
                        // Seat index = field * 2 + position. For example, field 1 and position 0
                        // give 2, the bottom-left text view. Field and position must each be 0 or
                        // 1 to stay inside the four-element arrays.
                        selectAble[player.getField() * 2 + player.getPostion()] = false;
                        tvs[player.getField() * 2 + player.getPostion()].setText(String.valueOf(player.getNickName()));
                        // The default avatar is set first so the seat shows something until
                        // loadUserAvatar2 fills in the player's picture.
                        ivs[player.getField() * 2 + player.getPostion()].setImageResource(R.drawable.ic_default_avatarpic);
                        loadUserAvatar2(player.getAvatarUrl(), ivs[player.getField() * 2 + player.getPostion()]);
                    }

                    // Handlers are attached only to seats still free after all players are placed.
                    // Listeners set on an earlier update are not removed here.
                    for (int i = 0; i < 4; i++) {
                        final int posTemp = i;
                        if (selectAble[i]) {
                            ivs[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    joinBtn.setEnabled(true);
                                    // Reverses the seat index: seat 3 gives field 3 / 2 = 1 and
                                    // position 3 % 2 = 1.
                                    selectFiled = posTemp / 2;
                                    selectPos = posTemp % 2;
                                    // Resets every free seat to the choose icon and clears its
                                    // tag, so only the newly clicked seat shows the user's avatar.
                                    for (int i = 0; i < 4; i++) {
                                        if (selectAble[i]) {
                                            ivs[i].setImageResource(R.drawable.ic_choosepos);
                                            ivs[i].setTag("");
                                        }
                                    }
                                    if (v instanceof IndexImageView) {
                                        // Without self info the clicked seat falls back to the
                                        // default avatar. Otherwise the avatar URL is also stored
                                        // as the view's tag.
                                        if (DBConfiguration.selfInfo != null) {
                                            String selfAvatarUrl = DBConfiguration.selfInfo.getAvatarUrl();
                                            v.setTag(selfAvatarUrl);
                                            UnifiedStyleActivity.loadUserAvatar(selfAvatarUrl, (ImageView) v);
                                        } else {
                                            ((ImageView) v).setImageResource(R.drawable.ic_default_avatar);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getStateFlag() {
        // Flag 3 identifies this state and is passed to the switch layout in onStartup.
        return 3;
    }

    @Override
    public void customActionbar(Context context, ActionBar actionBar) {
        // Only a PlayerKillerWindow context gets the back handler, which returns the fragment to
        // its previous state, and has its action bar content hidden.
        if (context instanceof PlayerKillerWindow) {
            ((PlayerKillerWindow) context).setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IChangeStateable) mAttachFragment).backToPreState();
                }
            });
            ((PlayerKillerWindow) context).showNothing();
        }
    }

    @Override
    public View getMainFace(LayoutInflater inflater) {
        // Returns the view built in the constructor; the inflater argument is not used.
        return joinCompView;
    }
}
