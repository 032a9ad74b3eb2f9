/*
 * Shows a match that has started and is waiting for its creator to upload the score. The header,
 * date, address and score board are built once from mCurrentGameInfo when the view is created, so
 * setCurrentCompInfo must be called before that. While the fragment is resumed, a Timer posts a
 * message to mHandler every 10 seconds, and pull-to-refresh also calls updateGameInfo. The
 * isAutoUpdateAllow flag drops timer ticks while an update is in flight. After each update,
 * onUpdateGameInfo either redraws the address, score and prompt, or finishes the activity with a
 * result code once the status leaves 1 or 3.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CustomLinearLayout;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.Libtoolbox.ScoreScrollView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleCompFragment;
import com.weldeRo.playerkiller.AddressSelectWindow;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 已经开始的比赛，等待创建者上传比分
 */
public class DataDetailWaitCreatorUploadFragment extends ModuleCompFragment
{
    /**
     * Request code passed to startActivityForResult for AddressSelectWindow. onActivityResult
     * matches the reply against this same value.
     */
    public static final int TO_ADDRSELECT_REQUEST_CODE = 2;

    //记分板
    protected ScoreScrollView mScoreScrollView;

    //下滑刷新控件
    protected CustomLinearLayout mScrollParentView;

    /**
     * Prompt text. Subclasses can replace it through setPromptText, and checkShowPromptByStatus
     * toggles its visibility.
     */
    protected TextView mPromptTv;

    /**
     * Shows the formatted match date. LayoutWidget sets its height and left padding.
     */
    protected TextView dateTv;

    /**
     * Shows the stadium. It is clickable to open the address picker, and its text is rewritten by
     * updates and by the picker result.
     */
    protected TextView addrTv;

    //单打参赛者父布局
    private LinearLayout singleLeftJoinerLayout;

    //单打参赛者右方父布局
    private LinearLayout singleRightJoinerLayout;

    //是开始状态参赛者id为自己id时显示的布局
    private View hasStartForJoinerView;

    //双打参赛者父布局
    private View doubleCompetitorsView;

    //状态更新定时器任务
    private TimerTask updateTimerTask;

    //是否允许状态更新
    private Boolean isAutoUpdateAllow = true;

    //拥有地址ID
    protected Boolean ifHasLocation = false;



    /**
     * The layout is inflated without a parent, so the root's own layout params come only from the
     * XML. init runs here and reads mCurrentGameInfo, so the competition must already be set.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        hasStartForJoinerView = inflater.inflate(R.layout.fragment_comphasstart_forjoiner_layout, null);
        hasStartForJoinerView.findViewById(R.id.headerSingleCompLayout);
        doubleCompetitorsView = hasStartForJoinerView.findViewById(R.id.headerDoubleCompLayout);

        init();

        return hasStartForJoinerView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Polling runs only between resume and pause, so a hidden fragment sends no periodic
        // messages.
        startTimer();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        stopTimer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Called again on destroy. This is harmless, because stopTimer skips the fields it has
        // already nulled.
        stopTimer();
    }

    //开启比赛状态更新定时器
    private void startTimer()
    {
        // After stopTimer both fields are null, so every resume builds a new Timer and task. A
        // cancelled java.util.Timer cannot schedule again and would throw IllegalStateException.
        if(mTimer == null)
        {
            mTimer = new Timer();
        }
        if(updateTimerTask == null)
        {
            updateTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // The task runs on the Timer's background thread and touches no views. It only
                    // posts a message with what 1 to mHandler, and skips the tick while an update
                    // is still pending.
                    if(isAutoUpdateAllow)
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            };

            if(mTimer != null && updateTimerTask != null)
                mTimer.schedule(updateTimerTask, 1000, 10 * 1000);
        }
    }

    //停止比赛状态更新定时器
    private void stopTimer()
    {
        if(mTimer != null)
        {
            // Both the timer and its task are cancelled and nulled, so the next startTimer starts
            // from a clean state.
            mTimer.cancel();
            mTimer = null;
        }

        if(updateTimerTask != null)
        {
            updateTimerTask.cancel();
            updateTimerTask = null;
        }
    }


    @Override
    protected void onUpdateTaskExecute()
    {
        super.onUpdateTaskExecute();

        // Timer ticks are dropped from here until updateGameInfo invokes the callback that sets
        // the flag back to true.
        isAutoUpdateAllow = false;

        updateGameInfo(new WebInteractionController.Function()
        {
            @Override
            public void callback(Object... objects)
            {
                isAutoUpdateAllow = true;
            }
        });
    }

    @Override
    protected void onUpdateGameInfo()
    {
        super.onUpdateGameInfo();

        //表示状态更新期间，该界面不再想控制用户UI
        if(!isAlive)
            return;

        super.onUpdateGameInfo();

        int statusTem = mCurrentGameInfo.getStatus();
        // Statuses 1 and 3 keep this screen open. Any other status sets result 35 for matchType 1
        // (doubles) or 36 for matchType 0 (singles), then finishes. Any other matchType finishes
        // without setting a result.
        if(statusTem != 1
                && statusTem != 3)
        {
            int matchType = mCurrentGameInfo.getMatchType();
            if(matchType == 1)
                mAttachActivity.setResult(35);
            else if(matchType == 0)
                mAttachActivity.setResult(36);

            isAlive = false;
            mAttachActivity.finish();
        }
        else
        {
            String addr = mCurrentGameInfo.getStadiumName();
            if(TextUtils.isEmpty(addr))
            {
                // With an empty stadium name, the waiting text is shown only when ifHasLocation is
                // false. When it is true, the current text is left as is.
                if(!ifHasLocation)
                    addrTv.setText(BaseApplication.getInstance().getString(R.string.PKCompConditionAddrWaitSelect));
            }
            else
                addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, addr));

            // The score string from the server is parsed again on every update, so the board
            // always mirrors the latest data.
            mScoreScrollView.setScore(CompetitionCondition.Score.newStringToScore(mCurrentGameInfo.getScores()));

            //基于竞赛状态更改
            checkShowPromptByStatus();
        }
    }

    /**
     * Stores the bean without copying it. init and every update read this same object.
     */
    public void setCurrentCompInfo(DataFragment.CompBean competitionBean)
    {
        mCurrentGameInfo = competitionBean;
    }

    private void init()
    {
        mPromptTv = (TextView) hasStartForJoinerView.findViewById(R.id.creatorUploadPromptTv);
        // Runs before the rest of init, so a subclass override of setPromptText only needs
        // mPromptTv.
        setPromptText();

        //记分板
        mScoreScrollView = (ScoreScrollView) hasStartForJoinerView.findViewById(R.id.waitSureScoreLv);

        //下滑滑动刷新
        mScrollParentView = (CustomLinearLayout) hasStartForJoinerView.findViewById(R.id.competitionCondition);
        mScrollParentView.setOnPullToRefreshListener(new CustomLinearLayout.PullToRefreshListener()
        {
            @Override
            public void onPullToRefreshing()
            {
                // A manual refresh also blocks timer ticks, so the two paths cannot overlap their
                // requests.
                isAutoUpdateAllow = false;

                updateGameInfo(new WebInteractionController.Function()
                {
                    @Override
                    public void callback(Object... objects)
                    {
                        isAutoUpdateAllow = true;
                        // The spinner is cleared only inside the callback. If the callback never
                        // runs, the layout stays in its refreshing state.
                        mScrollParentView.setRefreshingCompleted();
                    }
                });
            }
        });

        mScoreScrollView.parentScrollView = mScrollParentView;
        // The score board gets the parent's down-touch listener as well as a reference to the
        // parent.
        mScoreScrollView.setOnDownPointListener(mScrollParentView.getOnDownListener());

        dateTv = (TextView) hasStartForJoinerView.findViewById(R.id.competitionDate);
        addrTv = (TextView) hasStartForJoinerView.findViewById(R.id.competitionAddr);
        // The address set here with the raw stadium name is immediately replaced by LayoutWidget,
        // which handles the empty case.
        dateTv.setText(DateConvert.getFormatDate(mCurrentGameInfo.getDate()));
        addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, mCurrentGameInfo.getStadiumName()));

        singleLeftJoinerLayout = (LinearLayout) hasStartForJoinerView.findViewById(R.id.leftCompetorLayout);
        singleRightJoinerLayout = (LinearLayout) hasStartForJoinerView.findViewById(R.id.rightCompetorLayout);
        // Must run after dateTv, addrTv and both single layouts are found, because it reads and
        // rewrites their layout params.
        LayoutWidget();

        try
        {
            // fillData reads players 0-1 for singles and 0-3 for doubles. If the list is shorter
            // it throws and the header is left part-filled, but the prompt and score are still
            // updated below.
            fillData();
        }
        catch (Exception e)
        {
            // On failure the header may be partly filled, and the prompt and score steps at the
            // end of fillData never ran, so they are repeated here.
            e.printStackTrace();

            //基于竞赛状态更改
            checkShowPromptByStatus();

            mScoreScrollView.setScore(CompetitionCondition.Score.newStringToScore(mCurrentGameInfo.getScores()));
        }
    }

    protected void setPromptText()
    {
        mPromptTv.setText(getString(R.string.PKWaitCreatorUploadScorePrompt));
    }

    private void LayoutWidget()
    {
        //具体地址更新
        String addr = mCurrentGameInfo.getStadiumName();
        if(TextUtils.isEmpty(addr))
            addrTv.setText(getString(R.string.PKCompConditionAddrWaitSelect));
        else
            addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, addr));

        //设置点击事件，选择具体地址
        addrTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mAttachActivity, AddressSelectWindow.class);
                // The picker's reply comes back through onActivityResult with
                // TO_ADDRSELECT_REQUEST_CODE.
                startActivityForResult(intent, TO_ADDRSELECT_REQUEST_CODE);
            }
        });

        LinearLayout.LayoutParams dateTvParams = (LinearLayout.LayoutParams) dateTv.getLayoutParams();
        // Design sizes are scaled by the screen rates. For example, a heightRate of 1.5 gives
        // (int)(72 × 1.5) = 108 px for the date row and 135 px for the address row.
        dateTvParams.height = (int) (72.0F * BaseApplication.heightRate);
        dateTv.setLayoutParams(dateTvParams);

        LinearLayout.LayoutParams addrTvParams = (LinearLayout.LayoutParams)addrTv.getLayoutParams();
        addrTvParams.height = (int) (90.0F * BaseApplication.heightRate);
        addrTv.setLayoutParams(addrTvParams);

        // A horizontal inset of 32 × widthRate applies to the date, the address and the outer
        // edges of the competitor rows. For example, a widthRate of 0.75 gives 24 px.
        dateTv.setPadding((int) (32.0F * BaseApplication.widthRate), 0, 0, 0);
        addrTv.setPadding((int)(32.0F * BaseApplication.widthRate), 0, (int)(32.0F * BaseApplication.widthRate), 0);

        LinearLayout.LayoutParams leftCompetorTvParams = (LinearLayout.LayoutParams)singleLeftJoinerLayout.getLayoutParams();
        leftCompetorTvParams.setMargins((int)(32.0F * BaseApplication.widthRate), leftCompetorTvParams.topMargin, leftCompetorTvParams.rightMargin, leftCompetorTvParams.bottomMargin);
        singleLeftJoinerLayout.setLayoutParams(leftCompetorTvParams);

        LinearLayout.LayoutParams rightCompetorParams = (LinearLayout.LayoutParams)singleRightJoinerLayout.getLayoutParams();
        rightCompetorParams.setMargins(rightCompetorParams.leftMargin, rightCompetorParams.topMargin, (int)(32.0F * BaseApplication.widthRate), leftCompetorTvParams.bottomMargin);
        singleRightJoinerLayout.setLayoutParams(rightCompetorParams);

        // The doubles header is laid out here too, even if the match is singles, so either header
        // is ready whichever one fillData makes visible.
        LinearLayout doubleLeftLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleLeftLayout);
        LinearLayout.LayoutParams doubleCompLeftParams = (LinearLayout.LayoutParams)doubleLeftLayout.getLayoutParams();

        LinearLayout doubleRightLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleRightLayout);

        doubleCompLeftParams.setMargins((int) (32.0F * BaseApplication.widthRate), doubleCompLeftParams.topMargin, doubleCompLeftParams.rightMargin, doubleCompLeftParams.bottomMargin);
        doubleLeftLayout.setLayoutParams(doubleCompLeftParams);

        LinearLayout.LayoutParams doubleCompRightParams = (LinearLayout.LayoutParams)doubleRightLayout.getLayoutParams();
        doubleCompRightParams.setMargins(doubleCompRightParams.leftMargin, doubleCompRightParams.topMargin, (int) (32.0F * BaseApplication.widthRate), doubleCompRightParams.bottomMargin);
        doubleRightLayout.setLayoutParams(doubleCompRightParams);
    }

    private void fillData()
    {
        TextView lTv = null;
        TextView rTv = null;
        // Singles reads indices 0–1 and doubles reads 0–3. An index past the list end throws into
        // the catch in init.
        List<DataFragment.Player> players = mCurrentGameInfo.getPlayers();
        //赛事类型
        int matchTypeTemp = mCurrentGameInfo.getMatchType();
        switch (matchTypeTemp)
        {
            case 0:
            {
                // matchType 0 is singles: the single header is shown and the double header removed
                // from layout. Any matchType other than 0 or 1 leaves both headers and their texts
                // untouched.
                hasStartForJoinerView.findViewById(R.id.headerSingleCompLayout).setVisibility(View.VISIBLE);
                hasStartForJoinerView.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.GONE);

                lTv = (TextView) hasStartForJoinerView.findViewById(R.id.leftCompetor);
                rTv = (TextView) hasStartForJoinerView.findViewById(R.id.rightCompetor);
                // The tag carries the player id for the click listener, which opens the profile
                // dialog only when the tag is an Integer.
                lTv.setTag(players.get(0).getPlayerId());
                lTv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Object tag = view.getTag();
                        if(tag instanceof Integer)
                        {
                            int id = (Integer)tag;
                            PersonInfoDialog infoDialog = new PersonInfoDialog(mAttachActivity, String.valueOf(id), false, null);
                            infoDialog.showDialog();
                        }
                    }
                });

                // Appending "" turns a null nickname into the text "null" instead of throwing.
                lTv.setText(players.get(0).getNickName()+"");
                rTv.setText(players.get(1).getNickName()+"");
                rTv.setTag(players.get(1).getPlayerId());
                rTv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Object tag = view.getTag();
                        if(tag instanceof Integer)
                        {
                            int id = (Integer)tag;
                            PersonInfoDialog infoDialog = new PersonInfoDialog(mAttachActivity, String.valueOf(id), false, null);
                            infoDialog.showDialog();
                        }
                    }
                });
                break;
            }
            case 1:
            {
                hasStartForJoinerView.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.VISIBLE);
                hasStartForJoinerView.findViewById(R.id.headerSingleCompLayout).setVisibility(View.GONE);

                TextView leftRightComptorTv = (TextView) hasStartForJoinerView.findViewById((R.id.leftDoubleRightComprtorTv));
                TextView leftLeftComptorTv = (TextView) hasStartForJoinerView.findViewById(R.id.leftDoubleLeftComprtorTv);
                TextView leftVsTv = (TextView) hasStartForJoinerView.findViewById(R.id.doubleGameLeftVsTv);

                String leftLeftJoiner;
                String leftRightJoiner;
                // Within a doubles side, the longer nickname takes the outer slot. For example,
                // "Alexander" (9) versus "Bo" (2) puts Alexander on the far left. Equal lengths
                // put player 1 on the left. A null nickname throws here.
                if(players.get(0).getNickName().length() > players.get(1).getNickName().length())
                {
                    leftLeftJoiner = players.get(0).getNickName();
                    leftRightJoiner = players.get(1).getNickName();

                    leftRightComptorTv.setTag(players.get(1).getPlayerId());
                    leftLeftComptorTv.setTag(players.get(0).getPlayerId());
                    leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
                    leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
                }
                else
                {
                    leftLeftJoiner = players.get(1).getNickName();
                    leftRightJoiner = players.get(0).getNickName();
                    leftRightComptorTv.setTag(players.get(0).getPlayerId());
                    leftLeftComptorTv.setTag(players.get(1).getPlayerId());
                    leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
                    leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
                }

                leftLeftComptorTv.setText(leftLeftJoiner);
                leftRightComptorTv.setText(leftRightJoiner);
                // The "&" between the names marks them as partners on one side.
                leftVsTv.setText("&");

                TextView rightLeftComptorTv = (TextView) hasStartForJoinerView.findViewById((R.id.rightDoubleleftComprtorTv));
                TextView rightVsTv = (TextView) hasStartForJoinerView.findViewById(R.id.doubleGameRightVsTv);
                TextView rightRightComptorTv = (TextView) hasStartForJoinerView.findViewById(R.id.rightDoubleRightComprtorTv);

                String rightLeftJoiner;
                String rightRightJoiner;
                // On the right side the longer name goes to the right-hand, outer slot. Equal
                // lengths put player 2 on the left and player 3 on the right.
                if(players.get(2).getNickName().length() > players.get(3).getNickName().length())
                {
                    rightLeftJoiner = players.get(3).getNickName();
                    rightRightJoiner = players.get(2).getNickName();

                    rightLeftComptorTv.setTag(players.get(3).getPlayerId());
                    rightRightComptorTv.setTag(players.get(2).getPlayerId());
                }
                else
                {
                    rightLeftJoiner = players.get(2).getNickName();
                    rightRightJoiner = players.get(3).getNickName();

                    rightLeftComptorTv.setTag(players.get(2).getPlayerId());
                    rightRightComptorTv.setTag(players.get(3).getPlayerId());
                }

                rightLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
                rightRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
                rightLeftComptorTv.setText(rightLeftJoiner);
                rightVsTv.setText("&");
                rightRightComptorTv.setText(rightRightJoiner);
            }
        }

        //基于竞赛状态更改
        checkShowPromptByStatus();

        mScoreScrollView.setScore(CompetitionCondition.Score.newStringToScore(mCurrentGameInfo.getScores()));
    }

    @Override
    public String getTheme()
    {
        return getString(R.string.PKStateDefaultTheme);
    }

    @Override
    public void onModuleStart()
    {

    }

    @Override
    public View getMainFace()
    {
        // Returns the same root view that onCreateView built, so it is null before creation.
        return hasStartForJoinerView;
    }

    protected void checkShowPromptByStatus()
    {
        // The int status is turned into a string for the enum lookup. start shows the prompt, and
        // waitRecord hides it while keeping its space. Any other status leaves the visibility
        // unchanged.
        DataFragment.CompeDataType dataType = DataFragment.CompeDataType.fromString(mCurrentGameInfo.getStatus()+"");
        switch (dataType)
        {
            case start:
                mPromptTv.setVisibility(View.VISIBLE);
                break;
            case waitRecord:
                mPromptTv.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by every doubles nickname view. Each click reads its player id from the clicked
     * view's own tag.
     */
    private View.OnClickListener DefaultNickNameClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Object tag = view.getTag();
            if(tag instanceof Integer)
            {
                int id = (Integer)tag;
                PersonInfoDialog infoDialog = new PersonInfoDialog(mAttachActivity, String.valueOf(id), false, null);
                infoDialog.showDialog();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case TO_ADDRSELECT_REQUEST_CODE:
            {
                // Only a RESULT_OK reply with data is used. A cancelled picker leaves the address
                // text unchanged.
                if(resultCode == Activity.RESULT_OK && data != null)
                {
                    AddressSelectWindow.Stadiums.StadiumItem addrItem = (AddressSelectWindow.Stadiums.StadiumItem) data.getSerializableExtra("extra_stadium");
                    // The chosen stadium id is sent as a string, and the text is updated at once
                    // without waiting for the next poll.
                    uploadCompAddr(String.valueOf(addrItem.getId()));

                    addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, addrItem.getName()));
                }
                break;
            }
            default:
                break;
        }
    }
}
