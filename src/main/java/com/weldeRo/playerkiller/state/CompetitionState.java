/*
 * Holds one match's data (a CompBean), the Context it runs in and a layout inflater, and provides
 * shared behaviour for match screens. A Timer posts a message every ten seconds to a Handler,
 * which calls the onUpdateTaskExecute hook on the Handler's thread. Server calls through
 * WebInteractionController reload the match, leave it, add or replace players and set its stadium.
 * After each such call, the hooks sureFixedPlaceholder and onUpdateGameInfo let subclasses redraw.
 * UI helpers pass progress dialogs and errors to the Context only when it is a
 * UnifiedStyleActivity.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionState {

    public static final int DEFAULT_SELF_POS = 0;
    public static final int DEFAULT_SELF_FIELD = 1;

    /**
     * Single-match states. The double-match constants below reuse the same numbers, so a status
     * value only has meaning together with the set it came from.
     */
    public static final int FLAG_SINGLE_LOADING = 0;
    public static final int FLAG_SINGLE_WAIT = 1;
    public static final int FLAG_SINGLE_ESTABLISHED = 2;
    public static final int FLAG_SINGLE_FAIL = 3;
    public static final int FLAG_SINGLE_JOINED = 4;

    public static final int FLAG_NEAR_LIST = 0;

    public static final int FLAG_DOUBLE_LOADING = 0;
    public static final int FLAG_DOUBLE_WAIT = 1;
    public static final int FLAG_DOUBLE_ESTABLISHED = 2;
    public static final int FLAG_DOUBLE_JOINING = 3;
    public static final int FLAG_DOUBLE_JOINED = 4;
    public static final int FLAG_DOUBLE_FAIL = 5;
    public static final int FLAG_DOUBLE_START = 6;
    public static final int FLAG_DOUBLE_START_FOR_JOINER = 7;
    /**
     * Status that updateGameInfo writes into gameInfo when a reload fails or the server answers
     * "303".
     */
    public  static final int FLAG_LOADING=-1;

    /**
     * Values sent as the "type" parameter of an updatePlayer request by replacePlayer.
     */
    public static final String T_CREATOR_ADD = "0";
    public static final String T_JOINER_ADD = "1";
    public static final String T_REQUEST_ADD = "2";


    public static class GameInfo {
        private DataFragment.CompBean gameInfo;

        public DataFragment.CompBean getGameInfo() {
            return gameInfo;
        }

    }

    protected DataFragment.CompBean gameInfo;
    protected Context context;
    protected LayoutInflater mInflater;

    /**
     * The request that defaultCancelListener cancels. In this class only exitComp stores one here,
     * so cancelling any dialog shown with that listener cancels the last exit request.
     */
    protected Request<?> mCurrentRequest = null;

    /**
     * Called on the Handler's thread once per polling tick. The default does nothing.
     */
    protected void onUpdateTaskExecute() { }

    /**
     * Checked on every timer tick. When false, ticks post no message, but the timer keeps running.
     */
    protected Boolean isPollingTask = true;

    protected boolean isAlive = true;

    protected ModuleFragment mAttachFragment;

    /**
     * The LayoutInflater is built from the given Context, so the Context must be able to inflate
     * views.
     */
    public CompetitionState(Context context, DataFragment.CompBean info) {
        gameInfo = info;
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }

    /**
     * Lets a progress dialog's cancel also cancel the request in flight. A null request is
     * skipped.
     */
    protected DialogInterface.OnCancelListener defaultCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mCurrentRequest != null) {
                mCurrentRequest.cancel();
            }
        }
    };



    protected boolean isShowSelfNickname = true;

   enum Status {
        ALIVE,
        PAUSE,
        DIE
    };

    protected Status mCurrentStatus;

    /**
     * Built without an explicit Looper, so it handles messages on the thread that constructs this
     * object. Only what == 1 is acted on, and it runs the update hook.
     */
    @SuppressLint("HandlerLeak")
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onUpdateTaskExecute();
                    break;
            }
        }
    };
    /**
     * Both fields are set to null by stopPolling, and startPolling rebuilds them. A cancelled
     * Timer cannot take new tasks, which is why a fresh one is created.
     */
    protected TimerTask pollingTask;
    protected  Timer mTimer = new Timer();
    ;

    /**
     * Starts ticks with a first delay of 1000 ms and a period of 10000 ms. Calling it again while
     * a task exists does nothing, so repeated calls never stack tasks.
     */
    protected void startPolling() {

        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (pollingTask == null) {
            pollingTask = new TimerTask() {
                @Override
                public void run() {
                    // Messages go through mHandler so the hook runs on the Handler's thread, not
                    // on the Timer's background thread.
                    if(isPollingTask){
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    }
                }
            };
            if (mTimer != null && pollingTask != null)
                mTimer.schedule(pollingTask, 1000, 10000); // 10秒一次
        }
    }

    /**
     * Cancels both the timer and the task and clears them, so a later startPolling begins from
     * scratch.
     */
    protected void stopPolling() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (pollingTask != null) {
            pollingTask.cancel();
            pollingTask = null;
        }

    }


    /**
     * Returns null when there is no match or no player list. An empty player list gives an empty
     * list.
     */
    protected ArrayList<Integer> getExistPlayersIds() {
        if (gameInfo != null && gameInfo.getPlayers() != null) {
            ArrayList<Integer> ts = new ArrayList<>();
            for (DataFragment.Player item : gameInfo.getPlayers()) {
                ts.add(item.getPlayerId());
            }
            return ts;
        } else
            return null;
    }

    /**
     * Splits query-style text into key/value pairs. It returns null when there is no '?' or no
     * '&', or when the '=' count is not the '&' count plus one. So a single parameter, or a value
     * that contains '=', gives null. For example, "x?a=1&b=2" has '?' at 1, '=' at 3 and 7 and '&'
     * at 5, and yields {a=1, b=2}. The last '?' found marks the start.
     */
    public static Map<String, String> extractCompInfoFromUrl(String codeContext) {
        Map<String, String> ext = new HashMap<>();
        List<Integer> editChar = new ArrayList<>();
        List<Integer> connectChar = new ArrayList<>();
        int beginPos = -1;
        //collect info
        for (int i = 0; i < codeContext.length(); i++) {
            char temp = codeContext.charAt(i);
            if (temp == '?') {
                beginPos = i;
            }
            if (temp == '=') {
                editChar.add(i);
            }
            if (temp == '&') {
                connectChar.add(i);
            }
        }

        //start rebuilt param
        if (beginPos == -1 || editChar.size() == 0 || connectChar.size()==0 || editChar.size() != connectChar.size() + 1)
            ext = null;
        else
            for (int j = 0; j < editChar.size(); j++) {
                String index, value;
                // The first key runs from just after '?' to the first '='. Its value runs up to
                // the first '&'.
                if (j == 0) {
                    index = codeContext.substring(beginPos + 1, editChar.get(j));
                    value = codeContext.substring(editChar.get(j) + 1, connectChar.get(j));
                } else if (j == editChar.size()-1)
                {
                    // The last value runs to the end of the text, because no '&' follows it.
                    index=codeContext.substring(connectChar.get(j-1)+1,editChar.get(j));
                    value=codeContext.substring(editChar.get(j)+1,codeContext.length());
                }
                else {
                    index = codeContext.substring(connectChar.get(j-1)+1, editChar.get(j));
                    value = codeContext.substring(editChar.get(j) + 1, connectChar.get(j));
                }
                // A repeated key keeps the value that comes later in the text.
                ext.put(index, value);
            }
        return ext;
    }


    protected static final int C_COL = 2;
    protected static final int C_SINGLE_COL = 1;
    protected static final int C_SINGLE_ROW = 1;
    protected static final int C_ROW = 2;

    public void refresh() {

    }

    protected void sureFixedPlaceholder() {
    }

    ;

    /**
     * Sends the match id as "gameId" to the info endpoint. The request is not stored in
     * mCurrentRequest, so a dialog cancel does not stop it.
     */
    protected  void updateGameInfo(final WebInteractionController.Function callback){
        if (gameInfo != null)
        {
            String gameId=String.valueOf(gameInfo.getMatchId());
            Map<String,String>getParams=new HashMap<>();
            getParams.put("gameId",gameId);
            WebInteractionController.getInstance().executeWebTask("v1.0/pk/game/info", getParams, null, "jsonobject_t", new WebInteractionController.Function() {
                @Override
                public void callback(Object... objects) {
                    // The caller's callback gets the raw result before gameInfo is replaced, so it
                    // still sees the old match data.
                    if (callback != null) {
                        callback.callback(objects);
                    }
                    int errCode = (int) objects[0];
                    if (errCode == 0) {
                        WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) objects[1];
                        // Result code "0" replaces gameInfo with the parsed "gameInfo" object. A
                        // parse error, code "303" or a network error sets status FLAG_LOADING
                        // instead. Any other code leaves gameInfo unchanged.
                        if ("0".equals(result.getResultCode())) {
                            try {
                                gameInfo = JsonUtil.jsonToObject(result.getResultBody().getJSONObject("gameInfo"), DataFragment.CompBean.class);
                            } catch (JSONException e) {
                                gameInfo.setStatus(FLAG_LOADING);
                                e.printStackTrace();
                            }
                        } else if ("303".equals(result.getResultCode())) {
                            gameInfo.setStatus(FLAG_LOADING);
                        }
                    } else
                        gameInfo.setStatus(FLAG_LOADING);
                    // Runs after every outcome, including failures.
                    onUpdateGameInfo();
                }
            });

        }
    }

    protected void onUpdateGameInfo(){};



    /**
     * Needs context to be a UnifiedStyleActivity, because it is cast without a check. Result codes
     * "0" and "303" both count as a successful exit, and the callback gets 0. A response that
     * fails to parse is only logged, and the callback is not called.
     */
    protected void exitComp(final WebInteractionController.Function callback) {
        ((UnifiedStyleActivity) context).startProGressDialog("正在退出比赛", defaultCancelListener);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
        postParams.put("playerId", DBConfiguration.selfInfo.getUserId());
        // Stored so that cancelling the progress dialog through defaultCancelListener cancels this
        // request.
        mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/deletePlayer", postParams, new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                ((UnifiedStyleActivity) context).stopProgressDialog();
                int errCode = (int) objects[0];
                if (errCode == 0) {
                    String resultStr = (String) objects[1];
                    try {
                        WebInteractionController.WebInteractionResult result = JsonUtil.jsonToObject(resultStr, WebInteractionController.WebInteractionResult.class);
                        if (!"0".equals(result.getResultCode()) && !"303".equals(result.getResultCode()))
                            ((UnifiedStyleActivity) context).dealResultCode(result.getResultCode());
                        else if (callback != null)
                            callback.callback(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    ((UnifiedStyleActivity) context).handInternalError((VolleyError) objects[1]);
            }
        });
    }

    ;

     /**
      * Builds the URL as AVATAR_URL_BASE followed by the user id. If the load fails, the view
      * keeps its current image.
      */
     public static void loadUserAvatar(String userId, final ImageView aimIv) {
        String selfUrl = new StringBuilder(String.valueOf(DBConfiguration.AVATAR_URL_BASE)).append(userId).toString();
        WebInteractionController.getInstance().loadImgae(selfUrl, new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                int errCode = (int) objects[0];
                if (errCode == 0) {
                    Bitmap bm = (Bitmap) objects[1];
                    aimIv.setImageBitmap(bm);
                }
            }
        });
    }

     public static void loadUserAvatar2(String relativeUrl, final ImageView aimIv) {
         if(relativeUrl!=null && ! "".equals(relativeUrl)) {
             // Drops the first character of the relative path before appending it to apiServer.
             // For example, "/img/a.png" becomes "img/a.png". Null or empty paths skip the load.
             String selfUrl = new StringBuilder(String.valueOf(DBConfiguration.apiServer)).append(relativeUrl.substring(1)).toString();
             WebInteractionController.getInstance().loadImgae(selfUrl, new WebInteractionController.Function() {
                 @Override
                 public void callback(Object... objects) {
                     int errCode = (int) objects[0];
                     if (errCode == 0) {
                         Bitmap bm = (Bitmap) objects[1];
                         aimIv.setImageBitmap(bm);
                     }
                 }
             });
         }
    }

    /**
     * Sends the stadium for the current match and ignores every outcome. Local state is not
     * updated.
     */
    protected void uploadCompAddr(String stadiumId) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
        postParams.put("stadiumId", stadiumId);
        WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/setStadium", postParams, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {

            }

            @Override
            public void onNull(int errCode, String msg) {

            }

            @Override
            public void onFaile(int errCode, String errMsg) {

            }
        });
    }

    protected void toastMsg(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Like the other helpers below, this does nothing when context is not a UnifiedStyleActivity.
     */
    protected void showProGress(String message) {
        if (context instanceof UnifiedStyleActivity) {
            ((UnifiedStyleActivity) context).startProGressDialog(message, defaultCancelListener);
        }
    }

    protected void hideProGress() {
        if (context instanceof UnifiedStyleActivity) {
            ((UnifiedStyleActivity) context).stopProgressDialog();
        }
    }

    protected void dealResultCodeFromServer(String resultCode) {
        if (context instanceof UnifiedStyleActivity) {
            ((UnifiedStyleActivity) context).dealResultCode(resultCode);
        }
    }

    public void dealResultCode(int errType,String errCode) {
        if (context instanceof UnifiedStyleActivity) {
            ((UnifiedStyleActivity) context).dealResultCode(errType,errCode);
        }
    }

    protected void handInternalError(VolleyError error) {
        if (context instanceof UnifiedStyleActivity) {
            ((UnifiedStyleActivity) context).handInternalError(error);
        }
    }

    protected void handInternalErrorById(int code) {
        if (context instanceof UnifiedStyleActivity) {
            ((UnifiedStyleActivity) context).handError(code);
        }
    }

    /**
     * Acts only when a player sits at the given field and position. Otherwise nothing is sent and
     * no progress is shown. The request uses that player's field and position, plus the new
     * player's id and the type.
     */
    protected void replacePlayer(int originField, int originPos, String type, final DataFragment.Player toAddPlayer) {


        int index = findMatchPlayer(gameInfo.getPlayers(), originField, originPos);
        if (index != -1) {
            showProGress("正在替换好友...");
            final DataFragment.Player originPlayer = gameInfo.getPlayers().get(index);
            // findMatchPlayer returns the first match, so this lookup with the found player's own
            // field and position gives the same index as above.
            final int toRemoveIndex = findMatchPlayer(gameInfo.getPlayers(), originPlayer.getField(), originPlayer.getPostion());

            Map<String, String> addPar = new HashMap<>();
            addPar.put("gameId", String.valueOf(gameInfo.getGameId()));
            addPar.put("field", String.valueOf(originPlayer.getField()));
            addPar.put("position", String.valueOf(originPlayer.getPostion()));
            addPar.put("playerId", String.valueOf(toAddPlayer.getPlayerId()));
            addPar.put("type", type);

            WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/updatePlayer", addPar, null, new WebInteractionController.OnResultListener() {
                @Override
                public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                    // The index was taken before the request, so the player list must not change
                    // until the response arrives. The new player is appended at the end of the
                    // list rather than put back at the old index.
                    if (toRemoveIndex != -1) {
                        hideProGress();
                        List<DataFragment.Player> players = gameInfo.getPlayers();
                        players.remove(toRemoveIndex);
                        players.add(toAddPlayer);
                        gameInfo.setPlayers(players);
                        sureFixedPlaceholder();
                    }
                }

                @Override
                public void onNull(int errCode, String msg) {
                    hideProGress();
                    dealResultCode(errCode, msg);
                }

                // Unlike onNull, a failure also calls sureFixedPlaceholder so the view can redraw
                // its current state.
                @Override
                public void onFaile(int errCode, String errMsg) {
                    hideProGress();
                    dealResultCode(errCode, errMsg);
                    sureFixedPlaceholder();
                }
            });
        }
    }

    /**
     * On result code "0", the player is added locally and the method returns early. Every other
     * path reports the error and still calls sureFixedPlaceholder. A response that fails to parse
     * is only logged.
     */
    protected void addPlayer(Map<String, String> postPar, final DataFragment.Player toAdd) {
        showProGress("正在添加好友...");
        WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/addPlayer", postPar, new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                hideProGress();
                int errCode = (int) objects[0];
                if (errCode == 0) {
                    String result = (String) objects[1];
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        WebInteractionController.WebInteractionResult res = JsonUtil.jsonToObject(resultJson, WebInteractionController.WebInteractionResult.class);
                        if ("0".equals(res.getResultCode())) {
                            List<DataFragment.Player> players = gameInfo.getPlayers();
                            players.add(toAdd);
                            gameInfo.setPlayers(players);
                            sureFixedPlaceholder();
                            return;
                        } else {
                            ((UnifiedStyleActivity) context).dealResultCode(res.getResultCode());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ((UnifiedStyleActivity) context).handInternalError((VolleyError) objects[1]);
                }
                sureFixedPlaceholder();
            }
        });
    }

    /**
     * Shows no progress itself, but hides one on success and on failure, so it matches a dialog
     * opened by the caller. On failure, errMsg is passed as a result code, and the match is
     * reloaded from the server.
     */
    protected void addPlayerOnReplace(Map<String, String> addPar, final DataFragment.Player toAdd) {
        WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/addPlayer", addPar, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                hideProGress();
                List<DataFragment.Player> players = gameInfo.getPlayers();
                players.add(toAdd);
                gameInfo.setPlayers(players);
                sureFixedPlaceholder();
            }

            @Override
            public void onNull(int errCode, String msg) {

            }

            @Override
            public void onFaile(int errCode, String errMsg) {
                hideProGress();
                dealResultCodeFromServer(errMsg);
                updateGameInfo(null);
            }
        });
    }

    /**
     * Returns the index of the first player whose field and position both match, or -1 when none
     * does, including for an empty list. dataSrc must not be null.
     */
    protected int findMatchPlayer(List<DataFragment.Player> dataSrc, int filed, int postion) {
        int toRemoveIndex = -1;
        for (int i = 0; i < dataSrc.size(); i++) {
            DataFragment.Player player = dataSrc.get(i);
            if (filed == player.getField() && postion == player.getPostion()) {
                toRemoveIndex = i;
                break;
            }
        }
        return toRemoveIndex;
    }

    /**
     * The context parameter hides the field of the same name, so the dialog uses this.context.
     * yesText is passed to initUI before noText.
     */
    protected void showPromptDialog(String title, String context, String noText, String yesText, final View.OnClickListener clickListener) {
        final MenuDialog dialog = new MenuDialog(this.context);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only button2 runs the caller's listener, and it runs before the dialog closes.
                // button1 just closes the dialog.
                if (view.getId() == R.id.button2) {
                    clickListener.onClick(view);
                    dialog.dismiss();
                } else if (view.getId() == R.id.button1) {
                    dialog.dismiss();
                }
            }
        });
        dialog.initUI(title, context, yesText, noText);
        dialog.showDialog();
    }
}
