/*
 * Shows a team's challenge results as a stack of inflated rows inside a pull-to-refresh scroll
 * view, fetched page by page with an offset equal to the number of challenges already held. Each
 * successful page is merged into challengeResults, and the player-name map is rebuilt from the
 * merged dictionary. Only the new page's rows are then appended, each tagged with its index in the
 * merged list. When the fragment resumes with an event carrying KEY_REFRESH_MARK, it refetches
 * that one challenge, swaps it in at the same index and rebuilds every row. A row's button opens
 * the detail window, and whether it is clickable and what it says depend on the captain flag and
 * the challenge status.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CustomScrollView;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.PullToRefreshCustomScrollView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.weldeRo.team.parser.TeamInfoBeanParser;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  战队比赛积分成绩界面
 *
 */
public class TeamChallengeInfoFragment extends ModuleTeamFragment {

    /**
     * Page size for every getChallengeInfo call; with an offset equal to the loaded count, two
     * loaded pages of 5 make the next request start at 10.
     */
    public static final int DEFAULT_PAGE_COUNT=5;
    /**
     * Key looked up in the pending event's parameters on resume; its value is cast to int, so it
     * must be a boxed Integer challenge id.
     */
    public static final String KEY_REFRESH_MARK="refresh_in_challengeId";
    private View mainFace;
    /**
     * Holds one inflated row per loaded challenge, in the same order as
     * challengeResults.getTeams(); refreshViews empties it before rebuilding.
     */
    private LinearLayout mCompScoreLv;
    /**
     * Merged result of every page loaded so far, and null until the first success. Row button tags
     * index into its team list, so that list's order must match the row order.
     */
    private ChallengeResultBody challengeResults;
    /**
     * Maps player id to name from the merged dictionary; the adapter reads it while rows are
     * built, so it must be set before appendInnerView runs.
     */
    private Map<Integer, String> userDicsMaps;
    /**
     * Computed once in onCreate; it decides whether every row button gets a status prompt and a
     * click handler.
     */
    private boolean isSelfIsTeamManager=false;
    private TextView noInfoTv;

    private PullToRefreshCustomScrollView pullToRefrshScrollView;
    /**
     * The team model is stored as a Serializable under "argument" in the fragment's arguments
     * bundle.
     */
    public static TeamChallengeInfoFragment newInstance(TeamInfoModel par) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument", par);

        TeamChallengeInfoFragment resultFragment = new TeamChallengeInfoFragment();
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The captain check runs once per fragment creation, so the buttons keep this result for
        // the fragment's lifetime.
        super.onCreate(savedInstanceState);
        // 验证本用户是否是当前队伍的队长
        this.isSelfIsTeamManager=TeamInfoBeanParser.isSelfAsTeamCreator(mTeamInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event is removed before the refetch, so a later resume with no new event does not
        // fetch the same challenge again.
        if(mEvent!=null && mEvent.pars !=null){
            Map<String, Object> pars = mEvent.pars;
            if (pars.containsKey(KEY_REFRESH_MARK))
            {
                int needRefrshPos=(int) pars.get(KEY_REFRESH_MARK);
                removeEvent();
                refreshOneChallenge(needRefrshPos);
            }
        }
    }

    /**
     * 从接口获取最新的一条挑战记录
     * @param challengeId
     *      需要更新记录挑战的主键
     */
    private void refreshOneChallenge(int challengeId) {
        // Nothing loaded yet (a fresh page loads the latest anyway).
        if (challengeResults == null) return;
        // Every later exit path, whether early return, success, null or failure, calls
        // showNormalFace to undo this.
        showLoadingFace("正在更新比赛信息...");
        List<ChallengeResultBody.TeamBody> challenges = this.challengeResults.getTeams();
       int pos=-1;
        // Linear search by challenge id; the first match gives the index that is replaced later.
        for(int i=0;i<challenges.size();i++){
            ChallengeResultBody.TeamBody item = challenges.get(i);
            if(item.getChallengeID()==challengeId){
                pos=i;
                break;
            }
        }
        // A challenge not among the loaded ones is left as it is.
        if (pos < 0) { showNormalFace(); return; }
        final ChallengeResultBody.TeamBody body = this.challengeResults.getTeams().get(pos);
       // This index is captured when the request is sent and reused in the callback to remove and
       // re-insert at the same place.
       final int realyPos=pos;
        //发起更新
        TeamCompoment.getChallengeDetailInfo(body.getChallengeID(), new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                showNormalFace();
                TeamCompoment.ChallengeDetailResultBody latest = (TeamCompoment.ChallengeDetailResultBody) aim;
                ChallengeResultBody.TeamBody latestBody=latest.getTeamBody();
                //替换实体
                challengeResults.getTeams().remove(realyPos);
                // Removing and inserting at the same index keeps the list length and order, so the
                // tags on the other rows still point at the right challenges.
                TeamChallengeInfoFragment.this.challengeResults.getTeams().add(
                       realyPos, latestBody);
                //刷新界面
                refreshViews();
            }

            @Override
            public void onNull(int errType, String errCode) {
                // On a null or failed response the old entry and its row are left as they were.
                showNormalFace();
            }

            @Override
            public void onFaile(int errType, String errCode) {
                showNormalFace();
            }
        });
    }

    /**
     * 刷新页面实例
     */
    private void refreshViews() {
        //清空所有
        this.mCompScoreLv.removeAllViews();
        // Rebuilding from index 0 gives the rows tags 0..n-1 again, matching the list.
        appendInnerView(this.challengeResults.getTeams(),0);
    }


    @Override
    public String getTheme() {
        return getString(R.string.TeamCompScore);
    }

    @Override
    public void onModuleStart() {

    }

    @Override
    public View getMainFace() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the view is returned from onCreateView for the framework to
        // attach.
        this.mainFace=inflater.inflate(R.layout.fragment_team_compscore_layout,null);
        mCompScoreLv= (LinearLayout) mainFace.findViewById(R.id.TeamCompScoreInfoLayout);
         noInfoTv = (TextView) mainFace.findViewById(R.id.noGamePromptTv);
        pullToRefrshScrollView = (PullToRefreshCustomScrollView) mainFace.findViewById(R.id.challengeInfoOutterLayout);
        // Hands the loading, failure and content layouts to the base class, whose show*Face calls
        // switch between them.
        setViews(mainFace.findViewById(R.id.getNearLoadingLayout),
                mainFace.findViewById(R.id.getNearFailLayout),
                mainFace.findViewById(R.id.chalInfoResultLayout));
        // Pulling only from the end makes the gesture a "load more" request, never a reload from
        // the top.
        defaultCustomPullRefresh(pullToRefrshScrollView, IPullToRefresh.Mode.PULL_FROM_END);
        //滚动监听实现
        pullToRefrshScrollView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<CustomScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<CustomScrollView> refreshView, boolean headerOrFooter) {
                // The offset is the number of challenges already held, e.g. 10 when two pages are
                // loaded, or 0 before any success.
                int continueCount=(challengeResults==null)?0:challengeResults.getTeams().size();
                TeamCompoment.getChallengeInfo(continueCount, DEFAULT_PAGE_COUNT, 1, new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                        ChallengeResultBody newBody = (ChallengeResultBody) aim;
                        // Taken before the merge, so the new rows' tags continue after the old
                        // ones: with 5 held and 5 new, the tags are 5..9.
                        int startIndex=(challengeResults!=null && challengeResults.getTeams()!=null)?challengeResults.getTeams().size():0;
                        //合并新数据
                        challengeResults = ChallengeResultBodyParser.merge(challengeResults, newBody);
                        // The merged dictionary, so rows of earlier pages keep their players' names.
                        userDicsMaps = ChallengeResultBodyParser.fromDicToHash(challengeResults.getDictionary());
                        // Ends the pull state; the failure path passes 1 instead of 0 as the last
                        // argument. This path does not change noInfoTv.
                        defaultRefreshCompoment.onResultBack(1, "", "", 0);
                        //添加增量填充数据
                        appendInnerView(newBody.getTeams(),startIndex);
                    }

                    @Override
                    public void onNull(int errType, String errCode) {
                        defaultRefreshCompoment.onResultBack(1, "", "", 0);
                    }

                    @Override
                    public void onFaile(int errType, String errCode) {
                        defaultRefreshCompoment.onResultBack(1, "", "", 1);
                    }
                });
            }
        });
        // When the view is recreated with data still held, the existing rows are rebuilt first.
        // The load below then asks for the next page after them rather than reloading.
        if (challengeResults != null) refreshViews();
        loadChallengeResults();
        return mainFace;
    }

    private void loadChallengeResults() {
        // Full-screen loading state, which is different from the pull footer used for later pages.
        showLoadingFace("正在加载战队比赛信息");

        int continueCount=(challengeResults==null)?0:challengeResults.getTeams().size();
        // The pending request is stored in the base-class field currentRequest.
        currentRequest = TeamCompoment.getChallengeInfo(continueCount, DEFAULT_PAGE_COUNT, 1, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                showNormalFace();
                ChallengeResultBody newBody = (ChallengeResultBody) aim;
                // Same tag-offset rule as in the pull handler: new rows start at the old list
                // size.
                int startIndex=(challengeResults!=null && challengeResults.getTeams()!=null)?challengeResults.getTeams().size():0;
                challengeResults = ChallengeResultBodyParser.merge(challengeResults, newBody);
                userDicsMaps = ChallengeResultBodyParser.fromDicToHash(challengeResults.getDictionary());
                // Checked on the merged list, so the empty prompt appears only when nothing at all
                // has been loaded.
                if(challengeResults.getTeams().size()==0){
                    noInfoTv.setVisibility(View.VISIBLE);
                   return;
                }
                noInfoTv.setVisibility(View.GONE);
                //添加增量填充数据
                appendInnerView(newBody.getTeams(),startIndex);
            }

            @Override
            public void onNull(int errType, String errCode) {
                // A null response just leaves the content face showing, without rows or the empty
                // prompt.
                showNormalFace();
            }

            @Override
            public void onFaile(int errType, String errCode) {
                // Retry calls the same method again, with an offset computed from whatever is
                // loaded at that moment.
                showLoadFailFace(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadChallengeResults();
                    }
                }, 1, "加载战队比赛信息失败，点击重试");
            }
        });

    }

    @SuppressLint("InflateParams")
    private void appendInnerView(List<ChallengeResultBody.TeamBody> teamBodies,int startIndex) {

        // A null or empty page adds no rows.
        if(teamBodies==null || teamBodies.size()==0)
            return;
        // Starts one below startIndex because the counter is incremented at the top of each pass,
        // so the first row gets exactly startIndex.
        int counter=startIndex-1;
        for (final ChallengeResultBody.TeamBody body : teamBodies) {
                ++counter;
            // Inflated with no parent; layout params are supplied when it is added to
            // mCompScoreLv.
            View toAdd=LayoutInflater.from(mAttachActivity).inflate(R.layout.view_item_team_comp_info,null);
            //初始化控件
            TextView chalDateTv= (TextView) toAdd.findViewById(R.id.TeamCompDateTv);
            chalDateTv.setText(DateConvert.getFormatDate4(body.getChallengeDate()));
            TextView chalTeamNameTv= (TextView) toAdd.findViewById(R.id.leftCompetor);
            TextView beChalTeamNameTv= (TextView) toAdd.findViewById(R.id.rightCompetor);
            Button optionBtn= (Button) toAdd.findViewById(R.id.resultOptionTv);
            ListView sidesLv = (ListView) toAdd.findViewById(R.id.TeamCompetitorsLv);
            LinearLayout mInfobodyContainer= (LinearLayout) toAdd.findViewById(R.id.TeamInfoBodyContainer);
            View headerScoreView=toAdd.findViewById(R.id.chalBigScore);
            //填充控件
            chalTeamNameTv.setText(body.getFromTeamName());
            beChalTeamNameTv.setText(body.getToTeamName());
            //控件适配
            layoutWidget(chalDateTv, toAdd);
            //列表适配
            BaseAdapter teamCompSideAdapter=new TeamCompSidesAdapter(mAttachActivity,body);
            int totalHeight=0;
            //将列表的高度添加入ScrollView的layout
            for (int i = 0; i < teamCompSideAdapter.getCount(); i++) {
                View listItem = teamCompSideAdapter.getView(i, null,
                        sidesLv);
                // measure(0, 0) measures with UNSPECIFIED specs, so each item reports its natural
                // height. The sum becomes the container's fixed height, e.g. three 40-px items
                // give 120.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                mInfobodyContainer.addView(listItem);
            }
            ViewGroup.LayoutParams infoBodyParams = mInfobodyContainer.getLayoutParams();
            infoBodyParams.height =totalHeight;
            mInfobodyContainer.setLayoutParams(infoBodyParams);
            //添加按钮点击功能
            optionBtn.setTag(counter);
            // This overall challenge status chooses the button behaviour and whether the big score
            // header is shown.
            int status = body.getInfoBodys().getStatus();
            // A captain gets a clickable button on every row with a role-dependent label. Others
            // get one only for status 3 or 6, and otherwise a disabled "pending" button.
            if(this.isSelfIsTeamManager){
                optionBtn.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int offset= (int) view.getTag();
                        // The challenge is looked up at click time, so a challenge swapped in by
                        // refreshOneChallenge is the one passed on.
                        ChallengeResultBody.TeamBody body = challengeResults.getTeams().get(offset);
                        Map<String,Object> pars=new HashMap<String,Object>();
                        pars.put("p_dict", challengeResults.getDictionary());
                        pars.put("p_teamBody", body);
                        pars.put("p_teamInfo", mTeamInfo);
                        ((UnifiedStyleActivity) mAttachActivity).switchActivity(TeamChallengeInfoDetailWindow.class,pars);
                    }
                }));
                // For statuses 3 and 6 this gives the same labels as the non-captain branch.
                String currentPrompt = getCurrentPrompt(body);
                optionBtn.setText(currentPrompt);
            }
            else  if(status==3 || status ==6){
                optionBtn.setText(status==3?"比赛完成":"比赛流局");
                optionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int offset= (int) view.getTag();
                        ChallengeResultBody.TeamBody body = challengeResults.getTeams().get(offset);
                        Map<String,Object> pars=new HashMap<String,Object>();
                        pars.put("p_dict", challengeResults.getDictionary());
                        pars.put("p_teamBody", body);
                        pars.put("p_teamInfo", mTeamInfo);
                        ((UnifiedStyleActivity) mAttachActivity).switchActivity(TeamChallengeInfoDetailWindow.class,pars);
                    }
                });
            }else{
                // Rows are freshly inflated each time, so this only makes the pending state
                // explicit.
                optionBtn.setOnClickListener(null);
                optionBtn.setEnabled(false);
                optionBtn.setText("比赛待确认");
            }

            // The headline score is shown only for status 3 or 6; the pair's first value goes on
            // the left (challenger) side and the second on the right.
            if(status==3 || status==6){
                TextView leftHeaderScoreTv = (TextView) headerScoreView.findViewById(R.id.leftHeaderScoreTv);
                TextView rightHeaderScoreTv = (TextView) headerScoreView.findViewById(R.id.rightHeaderScoreTv);
                Pair<Integer, Integer> bigScore = ChallengeResultBodyParser.getFinallyScore(body);
                leftHeaderScoreTv.setText((bigScore.first) + "");
                rightHeaderScoreTv.setText((bigScore.second) + "");
                headerScoreView.setVisibility(View.VISIBLE);

            }
            else
                headerScoreView.setVisibility(View.GONE);

            //调整按钮边距
            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) optionBtn.getLayoutParams();
            // Margins scale with the screen ratios, e.g. widthRate 1.5 gives 150 px left and
            // right, and heightRate 2 gives 70 px top and bottom.
            btnParams.setMargins((int)(100*BaseApplication.widthRate),(int)(35*BaseApplication.heightRate),(int)(100*BaseApplication.widthRate),(int)(35*BaseApplication.heightRate));
            optionBtn.setLayoutParams(btnParams);

            //添加到父容器中
            mCompScoreLv.addView(toAdd,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    //适配界面布局
    private void layoutWidget(TextView chalDateTv,View basicView) {
        // Date bar height is 62 scaled by heightRate, with a left padding of 32 scaled by
        // widthRate.
        UnifiedStyleActivity.customViewLayoutParams(chalDateTv, 0, (int) (62 * BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
        chalDateTv.setPadding((int) (32*BaseApplication.widthRate),0,0,0);

        // Both team blocks get a height of 81 scaled by heightRate. Each then gets a 32-unit outer
        // margin on its own side, while its other three margins are kept.
        LinearLayout leftTeamLayout = (LinearLayout) basicView.findViewById(R.id.leftCompetorLayout);
        LinearLayout rightTeamLayout = (LinearLayout) basicView.findViewById(R.id.rightCompetorLayout);

        UnifiedStyleActivity.customViewLayoutParams(leftTeamLayout, 0, (int) (81 * BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
        UnifiedStyleActivity.customViewLayoutParams(rightTeamLayout, 0, (int) (81 * BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));

        LinearLayout.LayoutParams leftCompetorTvParams= (LinearLayout.LayoutParams) leftTeamLayout.getLayoutParams();
        leftCompetorTvParams.setMargins((int) (32*BaseApplication.widthRate),leftCompetorTvParams.topMargin,leftCompetorTvParams.rightMargin,leftCompetorTvParams.bottomMargin);
        leftTeamLayout.setLayoutParams(leftCompetorTvParams);

        LinearLayout.LayoutParams rightCompetorParams= (LinearLayout.LayoutParams) rightTeamLayout.getLayoutParams();
        rightCompetorParams.setMargins(rightCompetorParams.leftMargin,rightCompetorParams.topMargin,(int)(32*BaseApplication.widthRate),rightCompetorParams.bottomMargin);
        rightTeamLayout.setLayoutParams(rightCompetorParams);
    }


    @Override
    public void refresh() {
        // Does nothing beyond the base refresh; the rows are only rebuilt through refreshViews or
        // a page append.
        super.refresh();
    }

    /**
     * Maps the overall status and this user's role in the challenge to a label. Statuses 3 and 6
     * ignore the role, and an unmatched status or role returns the empty string. For example,
     * status 2 with role 1 gives "waiting for the other side" and role 2 gives "to confirm", while
     * status 5 swaps these two; roles 3 and 4 give "score to be confirmed" for statuses 0, 1, 2, 4
     * and 5.
     */
    private String getCurrentPrompt(ChallengeResultBody.TeamBody body) {
        String prompt="";
        int selfRoly = ChallengeResultBodyParser.getSelfRolyInOneChallenge(mTeamInfo,body);

        int curStatus= body.getInfoBodys().getStatus();

        switch (curStatus){
            case 0:
                switch (selfRoly){
                    case 1:
                    case 2:
                        prompt="待记录";
                        break;
                    case 3:
                    case 4:
                        prompt="比分待确认";
                        break;
                }
                break;
            case 1:
                switch (selfRoly){
                    case 1:
                    case 2:
                        prompt="未完成";
                        break;
                    case 3:
                    case 4:
                        prompt="比分待确认";
                        break;
                }
                break;
            case 2:
                switch (selfRoly){
                    case 1:
                        prompt="等待对方确认";
                        break;
                    case 2:
                        prompt="待确认";
                        break;
                    case 3:
                    case 4:
                        prompt="比分待确认";
                        break;
                }
                break;
            case 3:
                prompt="比赛完成";
                break;
            case 4:
             switch (selfRoly){
                 case 1:
                 case 2:
                     prompt="待记录";
                     break;
                 case 3:
                 case 4:
                     prompt="比分待确认";
                     break;
             }

                break;
            case 5:
               switch (selfRoly){
                   case 1:
                       prompt="待确认";
                       break;
                   case 2:
                       prompt="等待对方确认";
                       break;
                   case 3:
                   case 4:
                       prompt="比分待确认";
                       break;
               }
                break;
            case 6:
                prompt="比赛流局";
                break;
        }
        return prompt;
    }

    /**
     * Non-static inner class, so getView can read the fragment's userDicsMaps. It renders one line
     * per match inside a challenge.
     */
    class TeamCompSidesAdapter extends BaseAdapter {
        private Context mContext;
        private List<ChallengeResultBody.TeamBody.Detailbody> mTeamChallengeDetails;
        private ChallengeResultBody.TeamBody mTeamChallengeInfo;

        public TeamCompSidesAdapter(Context context, ChallengeResultBody.TeamBody challengeInfo) {
            this.mContext = context;
            this.mTeamChallengeInfo = challengeInfo;
            // With a null challenge the detail list stays null, and getCount reports 0.
            if(mTeamChallengeInfo!=null)
                this.mTeamChallengeDetails=mTeamChallengeInfo.getInfoBodys().getDetail();
        }

        @Override
        public int getCount() {
            // Returns 0 for both a null list and an empty one, so the measuring loop in
            // appendInnerView then adds nothing.
            return mTeamChallengeDetails != null
                    && mTeamChallengeDetails.size() != 0 ? mTeamChallengeDetails
                    .size() : 0;
        }

        @Override
        public Object getItem(int postion) {
            // Assumes a non-null list; getCount returning 0 keeps callers from reaching here in
            // that case.
            return mTeamChallengeDetails.get(postion);
        }
        @Override
        public long getItemId(int postion) {
            // Ids are unused here, and every item reports 0.
            return 0;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int postion, View view, ViewGroup parent) {
            ChallengeResultBody.TeamBody.Detailbody itemBody = (ChallengeResultBody.TeamBody.Detailbody) getItem(postion);
            ViewHolder holder;
            // View-holder pattern; appendInnerView passes a null view each time, so in this file
            // every call inflates a fresh item.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_item_teamcomp_sides_layout, null);
                holder = new ViewHolder();
                holder.leftSideTv= (TextView) view.findViewById(R.id.teamCompLeftSideTv);
                holder.rightSideTv= (TextView) view.findViewById(R.id.teamCompRightSideTv);
                holder.scoreTv= (TextView) view.findViewById(R.id.teamCompScoreTv);
                holder.vsIv= (ImageView) view.findViewById(R.id.teamCompVSIv);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            //双方球员
            int[] fromTeamSetting = itemBody.getFromTeamSetting();
            int[] toTeamSetting = itemBody.getToTeamSetting();
            //类型 0单打  1双打
                switch (itemBody.getType()){
                    // Type 0 (singles) needs exactly one player per side and type 1 (doubles)
                    // exactly two, shown as "A&B". Any other shape or type leaves the names as
                    // inflated.
                    case 0:
                        if ((fromTeamSetting.length == 1) && (toTeamSetting.length == 1)) {
                            holder.leftSideTv.setText(userDicsMaps.get(fromTeamSetting[0]));
                            holder.rightSideTv.setText(userDicsMaps.get(toTeamSetting[0]));
                        }
                        break;
                    case 1:
                        if((fromTeamSetting.length==2) && (toTeamSetting.length==2)){
                            holder.leftSideTv.setText(userDicsMaps.get(fromTeamSetting[0])+"&"+userDicsMaps.get(fromTeamSetting[1]));
                            holder.rightSideTv.setText(userDicsMaps.get(toTeamSetting[0])+"&"+userDicsMaps.get(toTeamSetting[1]));
                        }
                        break;
                }
                // Reset to the VS icon first, so a reused view never keeps an earlier item's
                // score.
                holder.scoreTv.setVisibility(View.GONE);
                holder.vsIv.setVisibility(View.VISIBLE);

                switch (itemBody.getStatus()){
                    // Only a finished (3) or voided (6) match shows its score in place of the VS
                    // icon.
                    case 3:
                    case 6:
                        holder.scoreTv.setVisibility(View.VISIBLE);
                        holder.vsIv.setVisibility(View.GONE);
                        holder.scoreTv.setText(ChallengeResultBodyParser.extractScoreFromDetailBody(itemBody));
                        break;
                }
                return view;
        }
        /**
         * Caches the four child views on the item view's tag, so a reused view needs no
         * findViewById lookups.
         */
        class ViewHolder {
            TextView leftSideTv;
            TextView rightSideTv;
            TextView scoreTv;
            ImageView vsIv;

        }

    }
}
