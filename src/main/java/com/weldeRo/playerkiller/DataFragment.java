/*
 * Loads the signed-in user's match history from the "v1.0/pk/userGameData" web endpoint, page by
 * page, into selfCompDatas and shows it in a pull-to-refresh list through DataAdapter. Pulling
 * down reloads the first page, and pulling up asks for the next rows starting at the current row
 * count; both send the outcome to refreshCompoment. getUserCompHistoryRecord is the one loader: it
 * appends parsed games, notifies the adapter and switches between the loading, normal, empty and
 * failure faces. Tapping a row opens a detail window for a result, and the returned code picks the
 * host page to show and the EventBus status events to post. The nested enums turn numeric status
 * codes into labels, and CompBean, Player and SelfCompData are the JSON-mapped records.
 */
package com.weldeRo.playerkiller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.home.HomePageWindow;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的战绩界面
 */
@SuppressLint("SimpleDateFormat")
public class DataFragment extends ModuleFragment {

    /**
     * PK状态改变request码
     */
    public static final int REQUEST_DATA_STATUS_CHANGE_CODE = 5;
    /**
     * 比赛信息
     */
    public static final String MATCH_PARAMS                 = "macthParams";
    /**
     * 默认查询页数量
     */
    private final static int DEFAULT_QUERY_PAGE_COUNT       = 20;
    /**
     * 当前查询页数
     */
    private int CURRENT_QUERY_PAGE                          = 0;
    /**
     * 自己的比赛数据
     */
    private List<CompBean> selfCompDatas                    = new ArrayList<>();
    /**
     * Root view, inflated once and reused whenever the fragment's view is recreated; getMainFace
     * returns it as well.
     */
    private View mainFace;

    private PullToRefreshListView compRecoderLv;
    /**
     * Receives the result of each pull-triggered request so the pull gesture can finish.
     */
    private PullToRefreshCompoment2<ListView> refreshCompoment;
    private DataAdapter adapter;
    /**
     * Set by onActivityResult, which already calls refresh(), so the next onResume skips its own
     * load. Without it both requests would start at offset 0, and both successful responses would
     * be appended as duplicate rows.
     */
    private boolean isResumByActivityResult                 = false;
    /**
     * Retry handler given to every showLoadFailFace call. CURRENT_QUERY_PAGE is only ever assigned
     * 0 in this class, so the offset is 0 * 20 = 0 and the request is start "0", size "20". A null
     * callback means refreshCompoment is not told of the result.
     */
    private final View.OnClickListener listener             = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingFace(getString(R.string.Rerefrshing));
            getUserCompHistoryRecord(null,
                    String.valueOf(CURRENT_QUERY_PAGE * DEFAULT_QUERY_PAGE_COUNT),
                    String.valueOf(DEFAULT_QUERY_PAGE_COUNT));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is created once and kept in mainFace. When the fragment's view is recreated,
        // it is detached from its parent if still attached and returned again,
        // so the list, adapter and loaded rows survive.
        if (mainFace != null) {
            if (mainFace.getParent() instanceof ViewGroup) {
                ((ViewGroup) mainFace.getParent()).removeView(mainFace);
            }
        } else {
            // attachToRoot is false: the container only supplies layout params, and the view is
            // attached by the fragment machinery when it is returned.
            mainFace = inflater.inflate(R.layout.fragment_data_layout, container, false);
            compRecoderLv = (PullToRefreshListView) mainFace.findViewById(R.id.competitionCond_lv);
            // The header loader uses PullToRefreshHeader, and the footer uses PullToRefreshFooter
            // in its EMPTY_NO_MORE style.
            compRecoderLv.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
                @Override
                public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                    return headerOrFooter ? new PullToRefreshHeader(context)
                            : new PullToRefreshFooter(context,
                            PullToRefreshFooter.Style.EMPTY_NO_MORE);
                }
            });
            compRecoderLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                    // true means the header was pulled, which reloads the first page; false means
                    // the footer was pulled, which loads more.
                    if (headerOrFooter) {
                        CURRENT_QUERY_PAGE = 0;
                        getUserCompHistoryRecord(new WebInteractionController.Function() {
                            @Override
                            public void callback(Object... params) {
                                // Old rows are cleared only after a successful response with
                                // result code "0", so a failed refresh leaves the current list on
                                // screen. The loader runs this callback before appending the
                                // parsed games, so clearing here and then appending leaves exactly
                                // the fresh first page.
                                int errCode = (Integer) params[0];
                                if (errCode == 0 && "0".equals(((WebInteractionController.WebInteractionResult) params[1]).getResultCode())) {
                                    selfCompDatas.clear();
                                }
                                // Hands the raw callback params to the refresh component so it can
                                // end the header animation on every outcome, errors included.
                                refreshCompoment.onResultBack(1,
                                        "", "", params);
                            }
                        }, String.valueOf(0),
                                String.valueOf(DEFAULT_QUERY_PAGE_COUNT));
                    } else {
                        // The offset is the number of rows already held. For example, with 40 rows
                        // loaded the request is start "40", size "20", which fetches the next 20
                        // records.
                        final String start = String.valueOf(selfCompDatas.size());
                        getUserCompHistoryRecord(new WebInteractionController.Function() {
                            @Override
                            public void callback(Object... params) {
                                refreshCompoment.onResultBack(1,
                                        "", "", params);
                            }
                        }, String.valueOf(start),
                                String.valueOf(DEFAULT_QUERY_PAGE_COUNT));
                    }
                }
            });
            // BOTH turns on pull-down refresh and pull-up load-more, the two branches of the
            // listener above.
            compRecoderLv.setMode(IPullToRefresh.Mode.BOTH);
            refreshCompoment = new PullToRefreshCompoment2<ListView>(mAttachActivity, compRecoderLv);

            // Passes the loading layout, the failure layout and the list to the base class before
            // any show...Face call in this class runs.
            setViews(mainFace.findViewById(R.id.
                    getNearLoadingLayout), mainFace.findViewById(R.id.getNearFailLayout),
                    mainFace.findViewById(R.id.competitionCond_lv));

            adapter = new DataAdapter();
            compRecoderLv.setAdapter(adapter);
            // Delegates to the adapter, which maps the clicked list position to a data row.
            compRecoderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.onItemClick(parent, view, position, id);
                }
            });
            // Only the loading face is shown here; the first request is sent from onResume,
            // because the list is still empty then.
            showLoadingFace(getString(R.string.Rerefrshing));
        }
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause 总会注销，所以每次恢复都要重新注册
        EventBus.getDefault().register(this);

        // Consumes the one-shot flag, so only the resume that directly follows onActivityResult is
        // skipped.
        if (isResumByActivityResult) {
            isResumByActivityResult = false;
            return;
        }

        int size = selfCompDatas.size();

        // The automatic load happens only while no rows are held, so returning to the fragment
        // keeps the loaded rows without a new request.
        if (size == 0) {
            getUserCompHistoryRecord(null,
                    String.valueOf(CURRENT_QUERY_PAGE * DEFAULT_QUERY_PAGE_COUNT),
                    String.valueOf(DEFAULT_QUERY_PAGE_COUNT));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so RequirRefresh events are handled only
        // while the fragment is resumed.
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this on the main thread for each posted RequirRefresh, which triggers a full
     * reload from the first page.
     */
    public void onEventMainThread(RequirRefresh requir) {
        refresh();
    }

    /**
     * 刷新请求
     */
    public static class RequirRefresh {

    }

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onModuleStart() {
        // The action bar title is set only when the host activity is a PlayerKillerWindow.
        if (mAttachActivity instanceof PlayerKillerWindow) {
            ((PlayerKillerWindow) mAttachActivity).customActionbarTitle("状态");
        }
    }

    @Override
    public void refresh() {
        showLoadingFace(getString(R.string.Rerefrshing));

        // Unlike a header pull, which clears only after a successful response, this empties the
        // rows at once and then requests the first 20 with no callback, so refreshCompoment is not
        // involved.
        selfCompDatas.clear();
        CURRENT_QUERY_PAGE = 0;
        getUserCompHistoryRecord(null,
                String.valueOf(0),
                String.valueOf(DEFAULT_QUERY_PAGE_COUNT));
    }

    /**
     * Requests `size` records starting at row `start`, both as strings. If the user's own info is
     * not yet known, it asks HomePageWindow to fetch it, shows the failure face with the retry
     * listener and sends no request, so the caller's callback is not invoked on that path.
     */
    private void getUserCompHistoryRecord(final WebInteractionController.Function callback, String start,
                                          String size) {
        Map<String, String> getParams = new HashMap<String, String>();
        if (DBConfiguration.selfInfo == null) {
            HomePageWindow.getSelfInfo(null);
            showLoadFailFace(listener, 1, getString(R.string.PKDataLoadFail));
        } else {
            getParams.put("userId", DBConfiguration.selfInfo.getUserId());
            getParams.put("start", start);
            getParams.put("size", size);
            // Query parameters: user id, row offset, page size and a fixed order value of "1".
            getParams.put("order", "1");

            // The response callback gets params[0] as an Integer error code, with 0 meaning the
            // call went through, and params[1] as the WebInteractionResult.
            WebInteractionController.getInstance().executeWebTask("v1.0/pk/userGameData", getParams, null,
                    "jsonobject_t", new WebInteractionController.Function() {
                        @Override
                        public void callback(Object... params) {
                            int errCode = (Integer) params[0];
                            if (callback != null) {
                                // The caller's callback runs first, before any parsing or face
                                // change. That lets the pull-down path clear old rows before new
                                // ones are appended, and lets refreshCompoment hear of every
                                // outcome.
                                callback.callback(params);
                            }
                            if (errCode == 0) {
                                WebInteractionController.WebInteractionResult result = ((WebInteractionController.WebInteractionResult) params[1]);
                                // Result code "0" carries data; "303" is treated as no data; any
                                // other code, or a non-zero errCode, is a load failure.
                                if ("0".equals(result.getResultCode())) {
                                    JSONObject resJson = result.getResultBody();
                                    System.out.print(resJson.toString());
                                    try {
                                        // The normal face is shown before parsing, so if a
                                        // JSONException is thrown the list stays visible with no
                                        // new rows added.
                                        showNormalFace();
                                        DataFragment.SelfCompData groupData = (DataFragment.SelfCompData) JsonUtil.jsonToObject(resJson, DataFragment.SelfCompData.class);
                                        // The empty-data face is shown only when no games are held
                                        // and the response holds none. Otherwise the games are
                                        // appended and the adapter is told to redraw.
                                        if (selfCompDatas.isEmpty() && groupData.getGames().size() == 0) {
                                            showLoadFailFace(listener, 2, R.string.PKDataLoadNullInfo);
                                        } else {
                                            selfCompDatas.addAll(groupData.getGames());
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if ("303".equals(result.getResultCode())) {
                                    // "303" shows the empty-data face only when nothing is loaded
                                    // yet; during load-more the current rows stay on screen.
                                    if (selfCompDatas.size() == 0) {
                                        showLoadFailFace(listener, 2, R.string.PKDataLoadNullInfo);
                                    }
                                } else {
                                    // Failure faces likewise appear only while the list is empty,
                                    // so a failed page request keeps what is already shown.
                                    if (selfCompDatas.size() == 0) {
                                        showLoadFailFace(listener, 1, R.string.PKDataLoadFailInfo);
                                    }
                                }
                            } else {
                                if (selfCompDatas.size() == 0) {
                                    showLoadFailFace(listener, 1, R.string.PKDataLoadFailInfo);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public View getMainFace() {
        return mainFace;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result sets the flag and reloads, whatever its request or result code.
        // The switch below only adds page switching, notices and events.
        isResumByActivityResult = true;
        refresh();
        switch (requestCode) {
            // Only results from the detail window opened by DataAdapter.onItemClick are handled;
            // other request codes get just the reload.
            case REQUEST_DATA_STATUS_CHANGE_CODE:
                switch (resultCode) {
                    // 33: posts a status change with 1, switches to page 0 and shows a notice that
                    // the match was closed.
                    case 33:
                        UnifiedStyleActivity.GameStatusChangeTransaction transaction2 = new UnifiedStyleActivity.GameStatusChangeTransaction(1);
                        EventBus.getDefault().post(transaction2);
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(0);
                            ((PlayerKillerWindow) mAttachActivity).customNiftyNotification("该场比赛已经被关闭了");
                        }
                        break;
                    // 34: mirrors 33 but switches to page 1 and posts a status change with 0.
                    case 34:
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(1);
                            ((PlayerKillerWindow) mAttachActivity).customNiftyNotification("该场比赛已经被关闭了");
                        }
                        UnifiedStyleActivity.GameStatusChangeTransaction transaction0 = new UnifiedStyleActivity.GameStatusChangeTransaction(0);
                        EventBus.getDefault().post(transaction0);
                        break;
                    // 35 and 38 switch to page 0 with the notice to confirm the score on the PK
                    // status screen; they post no event.
                    case 35:
                    case 38:
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(0);
                            ((PlayerKillerWindow) mAttachActivity).customNiftyNotification("该场比赛已经结束，请进入到PK状\n态界面进行比分确认!");
                        }
                        break;
                    // 36 and 37 show the same score-confirmation notice but switch to page 1.
                    case 36:
                    case 37:
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(1);
                            ((PlayerKillerWindow) mAttachActivity).customNiftyNotification("该场比赛已经结束，请进入到PK状\n态界面进行比分确认!");
                        }
                        break;
                    // 39 and 40 switch pages and post events without a notice: 39 pairs page 0
                    // with event 1, and 40 pairs page 1 with event 0.
                    case 39:
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(0);
                        }
                        UnifiedStyleActivity.GameStatusChangeTransaction transaction1 = new UnifiedStyleActivity.GameStatusChangeTransaction(1);
                        EventBus.getDefault().post(transaction1);
                        break;
                    case 40:
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(1);
                        }
                        UnifiedStyleActivity.GameStatusChangeTransaction transaction = new UnifiedStyleActivity.GameStatusChangeTransaction(0);
                        EventBus.getDefault().post(transaction);
                        break;
                    // 41 and 48 show the score-confirmation notice on page 1 and page 0
                    // respectively. Result codes not listed do nothing beyond the reload.
                    case 41:
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(1);
                            ((PlayerKillerWindow) mAttachActivity).customNiftyNotification("该场比赛已经结束，请进入到PK状\n态界面进行比分确认!");
                        }
                        break;
                    case 48:
                        if (mAttachActivity instanceof PlayerKillerWindow) {
                            ((IPageSwitchable) mAttachActivity).switchToPage(0);
                            ((PlayerKillerWindow) mAttachActivity).customNiftyNotification("该场比赛已经结束，请进入到PK状\n态界面进行比分确认!");
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 比赛状态
     */
    public enum CompeType {
        /**
         * 无效
         */
        invalid("-1"),
        /**
         * 等待开始
         */
        waitStart("0"),
        /**
         * 开始
         */
        start("1"),
        /**
         * 暂停
         */
        stop("2"),
        /**
         * 待记录（残局）
         */
        waitRecord("3"),
        /**
         * 比分确认
         */
        endScore("4"),
        /**
         * A队赢得比赛，等待B队确认
         */
        ASure("5"),
        /**
         * B拒绝赢比赛，等待A队重新确认
         */
        B0Refuse("6"),
        /**
         * B拒绝赢比赛，等待A队重新确认
         */
        B1Refuse("7"),
        /**
         * B赢，A重新确认
         */
        B0Reconfirm("8"),
        /**
         * B赢，A重新确认
         */
        B1Reconfirm("9"),
        /**
         * 分歧
         */
        differ("10");
        /**
         * String form of the numeric status code, from "-1" to "10".
         */
        private final String typeMark;

        CompeType(String typeMark) {
            this.typeMark = typeMark;
        }

        public String getTypeMark() {
            return this.typeMark;
        }

        /**
         * Maps -1, 0, 1 and 2 to their constants; any other int falls through to start, so for
         * example 4 yields start.
         */
        public static CompeType fromString(int type) {
            return (type == -1 ? invalid : (0 == type ? waitStart : (1 == type ? start : (2 == type ? stop : start))));
        }

        /**
         * Chooses a display label from the status code and the user's side value. Codes -1 to 4
         * use string resources, and code 1 yields CompStatus_startedForCreator whichever way the
         * creator check goes. Codes 5 to 10 use literal text that depends on the side, and any
         * other code gets the invalid label. Example: status 8 with side 1 gives "等待对方确认", while
         * status 5 with side 1 gives "待确认".
         */
        public static String toString(int type, int selfFiled, CompBean gameInfo) {
            return (type == -1 ? BaseApplication.getInstance().getString(R.string.CompStatus_invalid) :
                    (0 == type ? BaseApplication.getInstance().getString(R.string.CompStatus_waitStart) :
                            (1 == type ?
                                    (CompBeanParase.getSelfIsCreator(gameInfo) ?
                                            BaseApplication.getInstance().getString(R.string.CompStatus_startedForCreator) :
                                            BaseApplication.getInstance().getString(R.string.CompStatus_startedForCreator)
                                    ) :
                                    (2 == type ? BaseApplication.getInstance().getString(R.string.CompStatus_end) :
                                            (3 == type ? BaseApplication.getInstance().getString(R.string.CompStatus_recordingForAll) :
                                                    (4 == type ? BaseApplication.getInstance().getString(R.string.CompStatus_endScore) :
                                                            ((5 == type ? (selfFiled == 0 ? "等待对方确认" : "待确认") :
                                                                    ((6 == type || 7 == type) ? (selfFiled == 0 ? "待记录" : "待记录") :
                                                                            ((8 == type || 9 == type) ? selfFiled == 0 ? "待确认" : "等待对方确认" :
                                                                                    (10 == type ? "分歧" : BaseApplication.getInstance().getString(R.string.CompStatus_invalid)
                                                                                    )))))))))));
        }
    }

    /**
     * 比赛状态
     */
    public enum CompeDataType {
        /**
         * 无效
         */
        invalid("-1"),
        /**
         * 等待开始
         */
        waitStart("0"),
        /**
         * 开始
         */
        start("1"),
        /**
         * 暂停
         */
        stop("2"),
        /**
         * 待记录（残局）
         */
        waitRecord("3"),
        /**
         * 比分确认
         */
        waitSure("4"),
        /**
         * 等待对方确认
         */
        waitOtherSuer("5"),
        /**
         * 分歧
         */
        difference("6"),
        /**
         * 等待选择位置
         */
        waitChoosePos("7");
        /**
         * String form of the code, from "-1" to "7".
         */
        private final String typeMark;

        CompeDataType(String typeMark) {
            this.typeMark = typeMark;
        }

        public String getTypeMark() {
            return this.typeMark;
        }

        /**
         * Maps "0" to "5" to their constants; anything else, including "-1", "6", "7" and null,
         * falls back to waitRecord.
         */
        public static CompeDataType fromString(String type) {
            return ("0".equals(type) ? waitStart : ("1".equals(type) ? start : (("2".equals(type)) ? stop : ("3".equals(type)) ? waitRecord : ("4".equals(type) ? waitSure : ("5".equals(type) ? waitOtherSuer : waitRecord)))));
        }
    }

    /**
     * 比赛数据
     */
    public static class CompBean implements Serializable {

        /**
         * Values of gameType: 0 is a singles match and 1 is a doubles match. The adapter treats
         * any value other than 0 as doubles.
         */
        public static final int T_SINGLE_GAME = 0;
        public static final int T_DOUBLE_GAME = 1;
        /**
         * creatorId and gameId stay -1 until set by JSON mapping or a setter.
         */
        private int creatorId                 = -1;
        private int gameId                    = -1;
        /**
         * Stored as an int and formatted for display by DateConvert.getFormatDate in the adapter.
         */
        private int gameDate;
        private int gameStatus;
        private int gameType;

        private List<Player> players;
        private String score;
        private String remark;

        private String nickname;

        private String stadiumAddress;

        private String stadiumName;

        private int stadiumId;

        public CompBean() {

        }

        public CompBean(int date, int matchId, int matchType, int status) {
            gameDate = date;
            gameId = matchId;
            gameType = matchType;
            gameStatus = status;
        }

        public int getStadiumId() {
            return stadiumId;
        }

        public String getCreatorNickname() {
            return nickname;
        }

        public String getStadiumAddress() {
            // Never returns null: both null and an empty value become "".
            return TextUtils.isEmpty(stadiumAddress) ? "" : stadiumAddress;
        }

        public String getStadiumName() {
            return TextUtils.isEmpty(stadiumName) ? "" : stadiumName;
        }

        public void setStadiumName(String stadiumName) {
            this.stadiumName = stadiumName;
        }

        public int getCreatorId() {
            return creatorId;
        }

        public int getGameId() {
            return gameId;
        }

        public void setGameId(int id) {
            gameId = id;
        }

        public String getAddress() {
            // Falls back to the prompt "点击选择" when no stadium name is set.
            return stadiumName == null || "".equals(stadiumName) ? "点击选择" : stadiumName;
        }

        public List<Player> getPlayers() {
            // Builds a new list on each call, so changes to the result do not reach the stored
            // players. Players whose field is neither 0 nor 1 are left out, and order within each
            // side is kept. Example: fields [1, 0, 1, 0] give the two field-0 players in their
            // original order, then the two field-1 players.
            List<Player> resPlayers = new ArrayList<>();
            List<Player> Field0 = new ArrayList<>();
            List<Player> Field1 = new ArrayList<>();

            for (Player item : players) {
                if (item.getField() == 0) {
                    Field0.add(item);
                } else if (item.getField() == 1) {
                    Field1.add(item);
                }
            }

            // 场地0的运动员排在前面，其次是场地1
            resPlayers.addAll(Field0);
            resPlayers.addAll(Field1);

            return resPlayers;
        }

        public void setPlayers(List<Player> players) {
            this.players = players;
        }

        public void setScores(String score) {
            this.score = score;
        }

        public String getScores() {
            return score;
        }

        public int getDate() {
            return gameDate;
        }

        public void setDate(int date) {
            gameDate = date;
        }

        /**
         * Returns the same value as getGameId.
         */
        public int getMatchId() {
            return gameId;
        }

        public void setMatchType(int type) {
            gameType = type;
        }

        public int getMatchType() {
            return gameType;
        }

        public int getStatus() {
            return gameStatus;
        }

        public void setStatus(int status) {
            this.gameStatus = status;
        }

        public String getMark() {
            return TextUtils.isEmpty(remark) ? "" : remark;
        }
    }

    /**
     * 参与比赛运动员
     */
    public static class Player implements Serializable {

        /**
         * Fixes the serialized form's version, since Player objects travel inside a CompBean put
         * in the "GAME_INFO" intent extra.
         */
        private static final long serialVersionUID = 1L;
        private int field;
        private int position;
        private int playerId;
        private String avatarUrl;
        private String nickName;

        public Player() {
        }

        public Player(int fi, int pos, int pl, String av, String nn) {
            this.field = fi;
            this.position = pos;
            this.playerId = pl;
            this.avatarUrl = av;
            this.nickName = nn;
        }

        public String getNickName() {
            // Never returns null: a missing or empty nickname is shown as "佚名".
            return nickName == null || "".equals(nickName) ? "佚名" : nickName;
        }

        public void setField(int field) {
            this.field = field;
        }

        public int getField() {
            return this.field;
        }

        public void setPostion(int pos) {
            this.position = pos;
        }

        public int getPostion() {
            return position;
        }

        public int getPlayerId() {
            return playerId;
        }

        public void setPlayerId(int id) {
            playerId = id;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * Target of JsonUtil.jsonToObject for the response body; games holds the page of matches
     * returned by one request.
     */
    class SelfCompData {
        private List<CompBean> games;

        public SelfCompData() {

        }

        public List<CompBean> getGames() {
            return games;
        }
    }


    /**
     * Reads selfCompDatas directly instead of keeping its own copy, so notifyDataSetChanged must
     * follow each change to that list for the rows to redraw.
     */
    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            // A null list counts as zero rows.
            count += (selfCompDatas == null ? 0 : selfCompDatas.size());
            return count;
        }

        @Override
        public Object getItem(int position) {
            return selfCompDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; row identity is taken from the position.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row's data is read before the view is set up, by the same position the list
            // passes in.
            final CompBean item = selfCompDatas.get(position);

            // Reuses a recycled row when one is offered; otherwise it inflates a new one and
            // caches its TextViews in a ViewHolder tag.
            if (convertView == null) {
                // Inflated with a null parent, so the row layout's root layout params are not
                // applied.
                convertView = LayoutInflater.from(mAttachActivity).inflate(R.layout.item_list_pkdata_layout, null);
                holder = new ViewHolder();
                holder.dateTv = (TextView) convertView.findViewById(R.id.pkTime_tv);
                holder.typeTv = (TextView) convertView.findViewById(R.id.pkCate_tv);
                holder.statusTv = (TextView) convertView.findViewById(R.id.pkResultStatus_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.dateTv.setText(DateConvert.getFormatDate(item.getDate()));

            // Only type 0 is labelled as singles; every other value is labelled as doubles.
            if (item.getMatchType() == CompBean.T_SINGLE_GAME) {
                holder.typeTv.setText("单打比赛");
            } else {
                holder.typeTv.setText("双打比赛");
            }
            // The text colour and the label both depend on the status code and the user's side, so
            // the two calls must stay consistent for each code.
            holder.statusTv.setTextColor(getDataStatusTextColor(item.getStatus(), CompBeanParase.getSelfFiled(item)));
            holder.statusTv.setText(CompeType.toString(item.getStatus(), CompBeanParase.getSelfFiled(item), item));
            return convertView;
        }

        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The clicked position is reduced by one before indexing, so position 1 opens the
            // first match in selfCompDatas.
            CompBean item = selfCompDatas.get(pos - 1);
            Intent intent = new Intent(mAttachActivity, DataDetailWindow.class);
            // Status and id are passed as strings, and the whole CompBean is passed as a
            // Serializable extra.
            intent.putExtra("GAME_STATUS", String.valueOf(item.getStatus()));
            intent.putExtra("GAME_ID", String.valueOf(item.getGameId()));
            intent.putExtra("GAME_INFO", item);
            intent.putExtra("REQUERY", true);

            // The detail window's result code comes back to onActivityResult under
            // REQUEST_DATA_STATUS_CHANGE_CODE.
            startActivityForResult(intent, REQUEST_DATA_STATUS_CHANGE_CODE);
        }

        /**
         * Colour rules by status: 4, 8 and 9 use the prompt colour; 6 and 7 are red; 5 uses the
         * prompt colour for side 0 and red otherwise; 10 is red for side 0, the prompt colour for
         * side 1 and red otherwise; any other status uses the prompt colour.
         */
        private int getDataStatusTextColor(int status, int selfFiled) {
            int txtColor;

            switch (status) {
                case 4:
                    txtColor = getResources().getColor(R.color.PKPromptTextColor);
                    break;
                case 5:
                    txtColor = selfFiled == 0 ? getResources().getColor(R.color.PKPromptTextColor) :
                            (1 == selfFiled) ? getResources().getColor(R.color.red)
                                    : getResources().getColor(R.color.red);
                    break;
                case 6:
                case 7:
                    txtColor = getResources().getColor(R.color.red);
                    break;
                case 8:
                case 9:
                    txtColor = getResources().getColor(R.color.PKPromptTextColor);
                    break;
                case 10://分歧
                    txtColor = selfFiled == 0 ?
                            getResources().getColor(R.color.red) :
                            (1 == selfFiled) ? getResources().getColor(R.color.PKPromptTextColor)
                                    : getResources().getColor(R.color.red);
                    break;
                default:
                    txtColor = getResources().getColor(R.color.PKPromptTextColor);
                    break;
            }
            return txtColor;
        }

        /**
         * Caches the date, match type and status TextViews of one row so a recycled row skips
         * findViewById.
         */
        class ViewHolder {
            TextView dateTv;
            TextView typeTv;
            TextView statusTv;
        }
    }
}
