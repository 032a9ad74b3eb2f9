/*
 * Shows the signed-in player's record screen: a one-row win/loss table, a short list of recent
 * games and a chart of this year's monthly win rates. onCreate makes sure DBConfiguration.selfInfo
 * exists, fetching it through HomePageWindow.getSelfInfo if needed, and then starts three
 * independent web requests. Each request's callback stores its parsed result in a field
 * (gameVictoryRate, recentComp, yearWinRate) and then refreshes its own view. When the user info
 * cannot be fetched, or a request for the table or the recent games fails, placeholder content is
 * shown instead.
 */
package com.weldeRo.record;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.BitmapUtil;
import com.weldeRo.Libtoolbox.ChartView;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.home.HomePageWindow;
import com.weldeRo.toolBox.table.KTableView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordWindow extends UnifiedStyleActivity implements View.OnClickListener {

    /**
     * Sent as the "size" parameter for recent games, and matched by the divide-by-3 in
     * setMeetingData, so that this many rows fill the list height.
     */
    private static final int CONST_COMP_COUNTER = 3;
    /**
     * Placeholder row used when no win/loss data is available; it has one entry per header in
     * TABLE_HEADERS.
     */
    public static String TABLE_CONTENT[] = {"无", "无", "无", "无"};
    /**
     * The column count sets how the table width is split in setRecordTable.
     */
    private String TABLE_HEADERS[] = {"胜", "负", "胜负歧义", "胜率"};
    /**
     * Y-axis labels from 0 to 100 in steps of 20; the same array is passed to the chart on both
     * the initial layout and the data refresh.
     */
    private String YLabels[] = {"0", "20", "40", "60", "80", "100"};
    private KTableView mTableView;
    private Button mMoreRecordBtn;
    private ListView meetingRecordLv;
    private PersonInfoDialog.VictoryRate gameVictoryRate;
    private PersonInfoDialog.RecentComps recentComp;
    private TextView noMeetingRecordTv;
    private ChartView yearWinRateChartView;
    private YearWinRate yearWinRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customActionbar();

        setContentView(R.layout.activity_record_layout);

        mMoreRecordBtn = (Button) findViewById(R.id.recordMoreBtn);
        mMoreRecordBtn.setOnClickListener(this);

        mTableView = (KTableView) findViewById(R.id.recordTableView);
        meetingRecordLv = (ListView) findViewById(R.id.recordCompLv);
        noMeetingRecordTv = (TextView) findViewById(R.id.noMeetingTv);

        yearWinRateChartView = (ChartView) findViewById(R.id.winRateChart);

        //保证在拿到用户个人信息之后再去调用方法
        if (DBConfiguration.selfInfo == null) {
            // The three loads read the userId from selfInfo, so they start only after this
            // callback reports errCode 0 in obj[0].
            HomePageWindow.getSelfInfo(new WebInteractionController.Function() {
                @Override
                public void callback(Object... obj) {
                    int errCode = (int) obj[0];
                    if (errCode == 0) {
                        loadUserVictory();
                        getRecentComp();
                        getMonthWinRate();
                    } else {
                        // Without the user's info no load can run, so the empty states are shown;
                        // the loads run only after a call returns errCode 0.
                        setRecordTable(true);
                        setMeetingData();
                    }
                }
            });
        } else {
            loadUserVictory();
            getRecentComp();
            getMonthWinRate();
        }

        // Runs synchronously, before any network callback can fire, so the chart first gets only
        // its Y labels.
        layoutWidget();
    }

    private void customActionbar() {
        setTitle(getString(R.string.RecordActionbarTitle));

        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setImageResource(R.drawable.selector_record_list);
        mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchActivity(RankListWindow.class, null);
            }
        });
    }

    /**
     * 调整各个Widget的位置
     */
    private void layoutWidget() {
        LinearLayout.LayoutParams recordParams = (LinearLayout.LayoutParams) mMoreRecordBtn.getLayoutParams();
        // Horizontal margins scale with screen width; for example, at widthRate 1.5 each side
        // becomes (int) 157.5 = 157 px. Top and bottom margins are kept.
        recordParams.setMargins((int) (105f * BaseApplication.widthRate), recordParams.topMargin,
                (int) (105f * BaseApplication.widthRate), recordParams.bottomMargin);

        // The list height is 190 scaled by heightRate, the same base that setMeetingData divides
        // among the item rows.
        customViewLayoutParams(meetingRecordLv, 0, (int) (190f * BaseApplication.heightRate),
                new Pair<>(false, true));

        mMoreRecordBtn.setLayoutParams(recordParams);

        // Sets up the chart with axis labels only; setYearRate later supplies the X labels and the
        // data.
        yearWinRateChartView.SetInfo(null, YLabels, null, "图标的标题");
    }

    /**
     * Applies the header styling, then adds one row: the placeholder when setHeaderOnly is true,
     * otherwise values read from gameVictoryRate. That field must already be set, which
     * loadUserVictory ensures right before passing false.
     */
    private void setRecordTable(boolean setHeaderOnly) {
        if (mTableView == null) return;
        int spaceWidth = BitmapUtil.dp2px(18f);
        // Splits the usable width evenly with integer division; for example, a 1080 px screen
        // minus 54 px (18dp at density 3) gives 1026 / 4 = 256 px per column, and 2 px are
        // dropped.
        int width = screenWidth - spaceWidth;
        int width1[] = new int[TABLE_HEADERS.length];
        for (int i = 0; i < width1.length; ++i)
            width1[i] = width / width1.length;

        // Left all zero, because Java initialises new int arrays to 0.
        int height1[] = new int[TABLE_HEADERS.length];
        float headerTextSize = getResources().getDimension(R.dimen.RecordScoreHeaderTextSize);
        float contentTextSize = getResources().getDimension(R.dimen.RecordScoreContentTextSize);
        mTableView.setIfAddDivision(true);
        mTableView.setHeaderTextSize(headerTextSize);
        mTableView.setTableDivisonColor(getResources().getColor(R.color.PersonalInfoBackLineColor));
        mTableView.setTableHeaders(TABLE_HEADERS, width1, height1);
        mTableView.setContentTextSize(contentTextSize);

        if (setHeaderOnly) {
            mTableView.addNewRow(TABLE_CONTENT, width1, height1);
            return;
        }

        String content[] = {gameVictoryRate.getWin(), gameVictoryRate.getLoss(),
                gameVictoryRate.getWinLoss(), gameVictoryRate.getWinRate()};
        mTableView.addNewRow(content, width1, height1);
    }

    private void loadUserVictory() {
        if (DBConfiguration.selfInfo == null) return;
        Map<String, String> getParams = new HashMap<>();
        getParams.put("userId", DBConfiguration.selfInfo.getUserId());

        // The callback receives the transport errCode in obj[0] and the result in obj[1]; the body
        // is used only when the result code is the string "0".
        WebInteractionController.getInstance().executeWebTask("v1.0/pk/player/gameVictory",
                getParams, null, "jsonobject_t", new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... obj) {
                        int errCode = (int) obj[0];
                        if (errCode == 0) {
                            WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) obj[1];
                            if ("0".equals(result.getResultCode())) {
                                JSONObject bodyJson = result.getResultBody();
                                try {
                                    gameVictoryRate = (PersonInfoDialog.VictoryRate)
                                            JsonUtil.jsonToObject(bodyJson, PersonInfoDialog.VictoryRate.class);
                                    // The return skips the placeholder call below, so only one row
                                    // is added on success.
                                    setRecordTable(false);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached on a transport error, a non-"0" result code or a parse
                        // exception; all of them show the placeholder row.
                        setRecordTable(true);
                    }
                }
        );
    }

    private void setMeetingData() {
        // A missing response, a missing games list and an empty games list all show the "no
        // record" text instead of the list.
        if (recentComp == null || recentComp.getGames() == null
                || recentComp.getGames().size() == 0) {
            noMeetingRecordTv.setVisibility(View.VISIBLE);
            meetingRecordLv.setVisibility(View.INVISIBLE);
        } else {
            noMeetingRecordTv.setVisibility(View.INVISIBLE);
            meetingRecordLv.setVisibility(View.VISIBLE);
            // Set before the adapter is built so that each item is one third of the list's
            // 190-unit height; for example, at heightRate 1.5 that is (int) (285 / 3) = 95 px.
            PersonInfoDialog.LIST_ITEM_HEIGHT = (int) (190f * BaseApplication.heightRate / 3f);
            final PersonInfoDialog.RecordAdapter recordAdapter = new PersonInfoDialog.RecordAdapter(recentComp.getGames(), this, true, true);
            meetingRecordLv.setAdapter(recordAdapter);
            // Item clicks go to the adapter's own handler, which has the row's data.
            meetingRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    recordAdapter.onItemClick(adapterView, view, i, l);
                }
            });
        }
    }

    /**
     * 见面战绩数据获取
     */
    private void getRecentComp() {
        // Without selfInfo no request is sent, and the views stay as they are.
        if (DBConfiguration.selfInfo == null) return;
        Map<String, String> getParams = new HashMap<>();
        getParams.put("userId", DBConfiguration.selfInfo.getUserId());
        getParams.put("size", String.valueOf(CONST_COMP_COUNTER));
        getParams.put("start", "");
        getParams.put("order", "1");

        WebInteractionController.getInstance().executeWebTask("v1.0/pk/userGameRecord",
                getParams, null, "jsonobject_t", new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... obj) {
                        int errCode = (int) obj[0];
                        if (errCode == 0) {
                            WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) obj[1];
                            if ("0".equals(result.getResultCode())) {
                                JSONObject bodyJson = result.getResultBody();
                                try {
                                    recentComp = (PersonInfoDialog.RecentComps)
                                            JsonUtil.jsonToObject(bodyJson, PersonInfoDialog.RecentComps.class);
                                    setMeetingData();
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A parse exception falls through to the empty state.
                            } else
                                dealResultCode(result.getResultCode());
                        } else {
                            // A transport failure is reported through a new VolleyError, and then
                            // the empty state is shown.
                            handInternalError(new VolleyError());
                        }
                        setMeetingData();
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recordMoreBtn:
                switchActivity(MoreRecordWindow.class, null);
                break;
        }
    }

    @Override
    public void iconClickEvent() {
        super.btnClickEvent();
        finish();
    }

    private void getMonthWinRate() {
        Map<String, String> getParams = new HashMap<>();
        // The month chart is requested only when user info exists; otherwise the chart keeps the
        // labels-only state from layoutWidget.
        if (DBConfiguration.selfInfo != null) {
            getParams.put("userId", DBConfiguration.selfInfo.getUserId());
            getParams.put("year", String.valueOf(DateConvert.getCurrentYear()));

            // executeWebTask2 hands onSuccess an object already of type YearWinRate. The onNull
            // and onFaile callbacks do nothing, so the chart keeps its labels-only state.
            WebInteractionController.getInstance().executeWebTask2("v1.0/pk/player/monthWinRate",
                    getParams, null, "jsonobject_t", YearWinRate.class, new WebInteractionController.OnResultListener() {
                        @Override
                        public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                            yearWinRate = (YearWinRate) aim;
                            setYearRate();
                        }

                        @Override
                        public void onNull(int errCode, String errMsg) {

                        }

                        @Override
                        public void onFaile(int errCode, String errMsg) {

                        }
                    }
            );
        }
    }

    private void setYearRate() {
        // X labels are 1-based positions in the list ("1", "2", …), so each entry is labelled by
        // its order in the response.
        List<PersonInfoDialog.VictoryRate> monthRates = yearWinRate.getRates();
        String xLabels[] = new String[monthRates.size()];
        String datas[] = new String[monthRates.size()];
        for (int i = 0; i < xLabels.length; ++i)
            xLabels[i] = String.valueOf(i + 1);
        for (int i = 0; i < monthRates.size(); ++i) {
            datas[i] = monthRates.get(i).getWinRate();
            // Removes one trailing percent sign so the chart gets a bare number; for example,
            // "45%" becomes "45" and "45" stays as it is.
            if (datas[i].charAt(datas[i].length() - 1) == '%')
                datas[i] = datas[i].substring(0, datas[i].length() - 1);
        }
        yearWinRateChartView.SetInfo(xLabels, YLabels, datas, "图标的标题");
    }

    /**
     * Target type for the monthWinRate response; getRates returns the list that setYearRate plots.
     */
    class YearWinRate {
        private List<PersonInfoDialog.VictoryRate> monthWinRate;

        public YearWinRate() {

        }

        public List<PersonInfoDialog.VictoryRate> getRates() {
            return monthWinRate;
        }
    }
}
