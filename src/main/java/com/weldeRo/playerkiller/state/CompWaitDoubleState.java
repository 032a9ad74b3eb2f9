/*
 * Shows the doubles start screen with a button that creates a new game, and polls the server
 * through the fragment while the screen is active. onStartup inflates the view and leaves the
 * state paused. onResume marks it alive and starts polling, and onPause and onStop stop polling.
 * Each polling tick asks the fragment to poll only while the state is alive. A successful create
 * replaces this state with the established-game state for the new game ID.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.DoubleCompetitionFragment;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompWaitDoubleState extends CompetitionState implements ICompetitionState {
    public static final String TAG = "CompWaitDoubleState";
    private View waitFace;
    private Button mCreateCompBtn;

    public CompWaitDoubleState(Context context, DataFragment.CompBean info) {
        super(context, info);

    }

    @Override
    public void customActionbar(Context context, ActionBar actionBar) {
        ((PlayerKillerWindow) context).showQRScaner();
        ((PlayerKillerWindow) context).customActionbarTitle("双打");
    }

    @SuppressLint("InflateParams")
    @Override
    public void onStartup(LayoutInflater inflater, ModuleFragment fragment) {
        mAttachFragment = fragment;
        // mAttachFragment and mCurrentStatus come from the base class. Starting at PAUSE lets the
        // first onResume pass its not-alive check and start polling.
        mCurrentStatus = Status.PAUSE;
        waitFace = inflater.inflate(R.layout.fragment_doublecompetition_layout, null);

        mCreateCompBtn = (Button) waitFace.findViewById(R.id.createCompBtn);
        RelativeLayout.LayoutParams createCompParams = (RelativeLayout.LayoutParams) mCreateCompBtn.getLayoutParams();
        // Margins are design values scaled by the width and height rates; for example, with
        // widthRate 2.0 both side margins are 208 pixels.
        createCompParams.setMargins((int) (104 * BaseApplication.widthRate), (int) (135 * BaseApplication.heightRate), (int) (104 * BaseApplication.widthRate), mCreateCompBtn.getBottom());
        mCreateCompBtn.setLayoutParams(createCompParams);

        mCreateCompBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is shown before the request starts and hidden first thing
                // in create's callback, whatever the outcome.
                showProGress(context.getString(R.string.PKGameCreateing));
                create();
            }
        });
    }

    @Override
    public void onResume() {
        // Keeps a second onResume without a pause in between from starting polling again.
        if (mCurrentStatus != Status.ALIVE) {
            mCurrentStatus = Status.ALIVE;
            Log.v(TAG, "CompWaitDoubleState : onResume()");
            startPolling();
        }
    }

    @Override
    public void onPause() {
        mCurrentStatus = Status.PAUSE;
        Log.v(TAG, "CompWaitDoubleState : onPause()");
        stopPolling();
    }

    @Override
    public void onStop(ModuleFragment fragment) {
        Log.v(TAG, "CompWaitDoubleState : onStop()");
        // Stop sets DIE rather than PAUSE. Either way polling stops, and later ticks are ignored.
        mCurrentStatus = Status.DIE;
        stopPolling();
    }

    @Override
    protected void onUpdateTaskExecute() {
        super.onUpdateTaskExecute();
        // Ticks arriving after a pause or stop are ignored, so the fragment is asked to poll only
        // while the state is ALIVE.
        if (mCurrentStatus == Status.ALIVE) {
            Log.v(TAG, "pollingTask");
            ((DoubleCompetitionFragment) mAttachFragment).pollingTask();
        }
    }

    @Override
    public View getMainFace(LayoutInflater inflater) {
        return waitFace;
    }

    @Override
    public int getStateFlag() {
        // Flag 1 identifies this waiting state.
        return 1;
    }

    /**
     * 创建球局.
     */
    private void create() {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("gameType", "1");
        mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/create", postParams, new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                hideProGress();
                int errCode = (Integer) objects[0];
                if (errCode == 0) {
                    try {
                        JSONObject resJson = new JSONObject((String) objects[1]);

                        // resultBody is read as a JSONObject and set on the result explicitly, so
                        // the new game ID can be read from it. A missing resultBody or gameId
                        // throws JSONException and is reported as error kind 2.
                        JSONObject resultBody = resJson.getJSONObject("resultBody");
                        WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(resJson, WebInteractionController.WebInteractionResult.class);
                        result.setResultBody(resultBody);
                        if ("0".equals(result.getResultCode())) {
                            int createGameId = result.getResultBody().getInt("gameId");
                            // The new CompBean carries only the game ID; the established state
                            // starts from that alone.
                            DataFragment.CompBean pComp = new DataFragment.CompBean();
                            pComp.setGameId(createGameId);
                            ((DoubleCompetitionFragment) mAttachFragment).changeState(new CompEstablishedDoubleState(context, pComp));
                        } else {
                            dealResultCode(3, result.getResultCode());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dealResultCode(2, e.toString());
                    }
                } else {
                    // Error kind 1: the request failed before any response was parsed.
                    dealResultCode(1, "");
                }
            }
        });
    }
}
