/*
 * Queries the server endpoint "v1.0/pk/userIngGame" through WebInteractionController and folds
 * every outcome into one of three codes for a WebInteractionController.Function callback. The
 * reply is parsed into MyIngGame; a game present gives T_INGGAME_HAS followed by the game's match
 * type and the game, a success without a game or an empty reply gives T_INGGAME_NO, and a failure
 * gives T_INGGAME_ERROR. myIngGame asks about the signed-in user and userIngGame about any given
 * user id; both return the Request built by executeWebTask2.
 */
package com.weldeRo.playerkiller;

import com.android.volley.Request;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.webcontroller.WebInteractionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：比赛查询helper
 */
public class GameQueryHelper {
    /**
     * First argument passed to the callback; only T_INGGAME_HAS is followed by more arguments, so
     * callers must check it before reading objects[1] and objects[2].
     */
    public static final int T_INGGAME_ERROR = -1;
    public static final int T_INGGAME_NO = 0;
    public static final int T_INGGAME_HAS = 1;

    /**
     * With no signed-in user info the userId parameter is sent as an empty string rather than the
     * request being skipped.
     */
    public static Request<?> myIngGame(final WebInteractionController.Function callback, String type) {
        Map<String, String> getParams = new HashMap<>();
        getParams.put("userId",
                DBConfiguration.selfInfo == null ? "" : DBConfiguration.selfInfo.getUserId());
        getParams.put("type", type);
        Request<?> request = WebInteractionController.getInstance().executeWebTask2("v1.0/pk/userIngGame",
                getParams,
                null,
                "jsonobject_t",
                MyIngGame.class,
                new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result,
                                          Object aim) {
                        MyIngGame ingGame = (MyIngGame) aim;
                        // A successful reply without a game is reported the same way as an empty
                        // reply.
                        if (ingGame != null && ingGame.getIngGame() != null) {
                            callback.callback(T_INGGAME_HAS, ingGame.getIngGame().getMatchType(), ingGame.getIngGame());
                        } else {
                            callback.callback(T_INGGAME_NO);
                        }
                    }

                    @Override
                    public void onNull(int errCode, String msg) {
                        callback.callback(T_INGGAME_NO);
                    }

                    @Override
                    public void onFaile(int errCode, String errMsg) {
                        // Only this failure path yields T_INGGAME_ERROR.
                        callback.callback(T_INGGAME_ERROR);
                    }
                });
        return request;
    }

    /**
     * Same request and result mapping as myIngGame, with the caller supplying the user id.
     */
    public static Request<?> userIngGame(final WebInteractionController.Function callback, String type, String userId) {
        Map<String, String> getParams = new HashMap<>();
        getParams.put("userId",
                userId);
        getParams.put("type", type);
        Request<?> request = WebInteractionController.getInstance().executeWebTask2("v1.0/pk/userIngGame",
                getParams,
                null,
                "jsonobject_t",
                MyIngGame.class,
                new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result,
                                          Object aim) {
                        MyIngGame ingGame = (MyIngGame) aim;
                        if (ingGame != null && ingGame.getIngGame() != null) {
                            callback.callback(T_INGGAME_HAS, ingGame.getIngGame().getMatchType(), ingGame.getIngGame());
                        } else {
                            callback.callback(T_INGGAME_NO);
                        }
                    }

                    @Override
                    public void onNull(int errCode, String msg) {
                        callback.callback(T_INGGAME_NO);
                    }

                    @Override
                    public void onFaile(int errCode, String errMsg) {
                        callback.callback(T_INGGAME_ERROR);
                    }
                });
        return request;
    }

    /**
     * Parse target for the reply; a null game means the user has no game in progress.
     */
    public static class MyIngGame {
        private DataFragment.CompBean game;

        public DataFragment.CompBean getIngGame() {
            return game;
        }
    }

    public static class MyCreateGame {
        private List<DataFragment.CompBean> games;

        public List<DataFragment.CompBean> getGames() {
            return games;
        }
    }

}
