/*
 * Runs the home screen as an activity whose five blocks each open another screen when tapped.
 * onCreate sets the layout, stores the blocks, registers listeners and sizes them. It then fetches
 * the user's profile into the shared DBConfiguration.selfInfo when that is missing or incomplete.
 * getSelfInfo is public and static and takes an optional follow-up callback. The back key opens a
 * confirmation dialog whose confirm button stops the push service and ends the process. Private
 * helpers post game-close and friend requests through the WebInteractionController singleton.
 */
package com.weldeRo.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weldeRo.DAL.ContactRequirDAL;
import com.weldeRo.Libmodel.UserInfoModel;
import com.weldeRo.Libtoolbox.GradeChangeDialog;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.aboutSelf.SelfWindow;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.ContactBookWindow;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.record.RecordWindow;
import com.weldeRo.team.TeamWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;
import com.igexin.sdk.PushManager;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageWindow extends UnifiedStyleActivity implements View.OnClickListener {

    /**
     * This is the request code used when SelfWindow is started for a result from the about-self
     * block.
     */
    public static final int REQUEST_PARAMS = 0x0001;
    /**
     * These fields are set in onCreate before layoutWidget reads their layout params.
     */
    private RelativeLayout mBlockLayout;
    private RelativeLayout mAboutWarBlock;
    private RelativeLayout mActivityBlock;
    private RelativeLayout mAboutSelfBlock;
    private RelativeLayout mBookingBlock;
    private RelativeLayout mTeamBlock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the update agent to check for an update on each creation of the activity.
        UmengUpdateAgent.update(this);
        // Clears the contact state held by the ContactRequirDAL singleton each time the home
        // screen is created.
        ContactRequirDAL.getInstance().clearContact();
        // This must come before the findViewById calls below, which return null without a content
        // view.
        setContentView(R.layout.activity_homepage_layout);
        getActionBar().hide();
        this.setTitle(this.getString(R.string.app_name));
        // iconView comes from the superclass and is hidden on the home screen.
        iconView.setVisibility(View.GONE);
        mBlockLayout = (RelativeLayout) findViewById(R.id.homePage_blockGroup_rlayout);
        mAboutWarBlock = (RelativeLayout) findViewById(R.id.homePage_aboutWar_block);
        mActivityBlock = (RelativeLayout) findViewById(R.id.homePage_activity_block);
        mAboutSelfBlock = (RelativeLayout) findViewById(R.id.homePage_aboutSelf_block);
        mBookingBlock = (RelativeLayout) findViewById(R.id.homePage_venuesBooking_block);
        mTeamBlock = (RelativeLayout) findViewById(R.id.homePage_team);

        mAboutSelfBlock.setOnClickListener(this);
        mAboutWarBlock.setOnClickListener(this);
        mActivityBlock.setOnClickListener(this);
        mBookingBlock.setOnClickListener(this);
        // All five blocks get this activity as listener, matching the five cases in onClick.
        mTeamBlock.setOnClickListener(this);

        layoutWidget();
        GradeChangeDialog dialog = new GradeChangeDialog(this);
        dialog.initUI("升级了", "恭喜你！升级到第五级--云羽，请再接再厉", "知道了");
        // The profile is fetched only when it is missing or lacks a nickname or grade id. The null
        // check comes first, so the getters are never called on a null selfInfo.
        if (null == DBConfiguration.selfInfo || TextUtils.isEmpty(DBConfiguration.selfInfo.getNickName())
                || TextUtils.isEmpty(DBConfiguration.selfInfo.getGradeId())) {
            getSelfInfo(null);
        }
    }

    private void closeGame() {
        // Posts a close request for one fixed game id through executePostWebTask2. Every callback
        // of the listener is empty, so the outcome is ignored.
        String closeGame = "v1.0/pk/game/close";
        String gameId = "585";
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("gameId", gameId);
        WebInteractionController.getInstance().executePostWebTask2(closeGame, postParams, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult webResult, Object resultOfParse) {

            }

            @Override
            public void onNull(int errCode, String errMsg) {

            }

            @Override
            public void onFaile(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Loads the current user's profile into DBConfiguration.selfInfo. The caller's callback runs
     * after selfInfo is replaced, so it sees the new value. A null callback is allowed.
     */
    public static void getSelfInfo(final WebInteractionController.Function callback) {
        WebInteractionController.getInstance().executeWebTask("v1.0/user/info", null, null, "jsonobject_t", new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                // objects[0] is an Integer status, and only when it is 0 is objects[1] read as a
                // WebInteractionResult.
                int resultId = (Integer) objects[0];
                if (resultId == 0) {
                    WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) objects[1];
                    // Success in the body is the string result code "0", and any other code leaves
                    // selfInfo unchanged.
                    if ("0".equals(result.getResultCode())) {
                        JSONObject object = result.getResultBody();
                        try {
                            // If parsing throws JSONException, the trace is printed and selfInfo
                            // keeps its previous value, which may still be null.
                            DBConfiguration.selfInfo = (UserInfoModel) JsonUtil.jsonToObject(object, UserInfoModel.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.print(object);
                    }
                }
                // The callback receives the same objects array whether the request succeeded or
                // not, so it must check objects[0] itself.
                if (null != callback) {
                    callback.callback(objects);
                }
            }
        });
    }


    /**
     * Posts a friend request for a fixed user id. On success it goes on to establishFriend. On
     * failure objects[1] holds the VolleyError, which is toasted and logged.
     */
    private void testAddFriend() {
        String addFriendUrl = "v1.0/friend/add";
        String userId = "7";
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("friendId", userId);
        WebInteractionController.getInstance().executePostWebTask(addFriendUrl, postParams, new WebInteractionController.Function() {
            @Override
            public void callback(java.lang.Object... objects) {
                int resultId = (Integer) objects[0];
                if (resultId == 0) {
                    establishFriend();
                } else {
                    VolleyError volleyError = (VolleyError) objects[1];
                    Toast.makeText(HomePageWindow.this, "add friend fail", Toast.LENGTH_SHORT).show();
                    Log.v("testAddFriend", volleyError.toString());
                }
            }
        });
    }

    private void establishFriend() {
        // Sends 30 separate requests, for friend ids "0" to "29". Each callback handles only its
        // own request, so every failure shows its own toast and successes are silent.
        for (int i = 0; i < 30; i++) {
            String friendId = String.valueOf(i);
            String establishFriend = "v1.0/friend/establish";
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("friendId", friendId);
            WebInteractionController.getInstance().executePostWebTask(establishFriend, postParams, new WebInteractionController.Function() {
                @Override
                public void callback(java.lang.Object... objects) {
                    int resultId = (Integer) objects[0];
                    if (resultId != 0) {
                        Toast.makeText(HomePageWindow.this, "establish friend fail", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void layoutWidget() {
        int width = getWindowWidth();
        int height = getWindowHeight();
        int topMargin = height / 7;
        int leftMargin = width / 6;

        // the blocks fill the whole window without margins
        int avWidth = width / 2;
        // Example for a 1080 x 1920 window: each column is 540 wide, and the left column splits
        // the height into 930 and 990. The right column gives each of its three blocks 1920 / 3 =
        // 640.
        int avLHeight = height / 2 - 30;
        int avRHeight = height / 2 + 30;
        int rightTopBlockHeight = height / 3;
        int rightMidBlockHeight = height / 3;
        int rightDownBlockHeight = height / 3;

        //layout
        LinearLayout.LayoutParams groupBlockLayoutParams = (LinearLayout.LayoutParams) mBlockLayout.getLayoutParams();
        // Zero margins let the group cover the window, and the cast requires the group's parent to
        // be a LinearLayout.
        groupBlockLayoutParams.setMargins(0, 0, 0, 0);
        mBlockLayout.setLayoutParams(groupBlockLayoutParams);

        //left first block about war
        RelativeLayout.LayoutParams aboutWarLayoutParams = (RelativeLayout.LayoutParams) mAboutWarBlock.getLayoutParams();
        aboutWarLayoutParams.width = avWidth;
        aboutWarLayoutParams.height = avRHeight;
        mAboutWarBlock.setLayoutParams(aboutWarLayoutParams);

        //left second block booking
        RelativeLayout.LayoutParams activityBlockLayoutParams = (RelativeLayout.LayoutParams) mBookingBlock.getLayoutParams();
        // These params belong to mBookingBlock, which takes the lower left slot with height
        // avLHeight.
        activityBlockLayoutParams.width = avWidth;
        activityBlockLayoutParams.height = avLHeight;
        mBookingBlock.setLayoutParams(activityBlockLayoutParams);

        //right first block activity
        RelativeLayout.LayoutParams bookingBlockLayoutParams = (RelativeLayout.LayoutParams) mActivityBlock.getLayoutParams();
        // These params belong to mActivityBlock, which takes the top right slot.
        bookingBlockLayoutParams.width = avWidth;
        bookingBlockLayoutParams.height = rightTopBlockHeight;
        mActivityBlock.setLayoutParams(bookingBlockLayoutParams);

        //right mid block team
        RelativeLayout.LayoutParams teamLayoutParams = (RelativeLayout.LayoutParams) mTeamBlock.getLayoutParams();
        teamLayoutParams.width = avWidth;
        teamLayoutParams.height = rightMidBlockHeight;
        mTeamBlock.setLayoutParams(teamLayoutParams);

        //right down block about self
        RelativeLayout.LayoutParams selfLayoutParams = (RelativeLayout.LayoutParams) mAboutSelfBlock.getLayoutParams();
        selfLayoutParams.width = avWidth;
        selfLayoutParams.height = rightDownBlockHeight;
        mAboutSelfBlock.setLayoutParams(selfLayoutParams);

    }

    @Override
    public void onClick(View v) {
        // Each block opens its screen through switchActivity with no extras, except the about-self
        // block.
        switch (v.getId()) {
            case R.id.homePage_aboutWar_block:
                this.switchActivity(PlayerKillerWindow.class, null);
                break;

            case R.id.homePage_activity_block:
                this.switchActivity(ContactBookWindow.class, null);
                break;

            case R.id.homePage_venuesBooking_block:
                this.switchActivity(RecordWindow.class, null);
                break;
            case R.id.homePage_team:
                this.switchActivity(TeamWindow.class, null);
                break;
            case R.id.homePage_aboutSelf_block:
                // The about-self screen gets enterByHome set to true as an extra and is started
                // with REQUEST_PARAMS as the request code.
                Intent intent = new Intent(HomePageWindow.this, SelfWindow.class);
                intent.putExtra("enterByHome", true);
                this.startActivityForResult(intent, REQUEST_PARAMS);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation dialog instead of leaving at once, and other keys skip
        // straight to the return below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final MenuDialog dialog = new MenuDialog(this);
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // button2 confirms: the push service is stopped, the activity is finished and
                    // System.exit(0) ends the whole process. button1 only dismisses the dialog.
                    if (v.getId() == R.id.button2) {
                        PushManager.getInstance().stopService(getApplicationContext());
                        HomePageWindow.this.finish();
                        System.exit(0);
                    } else if (v.getId() == R.id.button1) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.initUI("警告", "确定退出暴羽？", "确定", "取消");
            dialog.showDialog(true);
        }
        // false is returned for every key, back included, and super.onKeyDown is not called.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the push service whenever the activity is destroyed, including exits that do not
        // go through the back dialog.
        PushManager.getInstance().stopService(getApplicationContext());
    }
}
