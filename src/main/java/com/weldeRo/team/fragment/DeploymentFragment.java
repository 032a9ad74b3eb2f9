/*
 * Shows a team's challenge deployments as a paged list that grows when the user pulls from the
 * bottom. onCreateView builds the list and asks for the first page through getChallengeSetting.
 * Each reply is merged into challengeResults, which the adapter reads directly for its count, rows
 * and the empty-list prompt. The current team count serves as the offset for the next page.
 * Tapping a row opens the deployment detail window for a result. A RESULT_OK from that window
 * clears the data and reloads it from offset 0.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.DeploymentSpecificWindow;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

public class DeploymentFragment extends ModuleTeamFragment {

    //page resource
    private View mainFace;
    /**
     * Request code passed to startActivityForResult when a row is tapped; onActivityResult reloads
     * the list only for this code.
     */
    private static final int CODE_REQUEST_DEPLOY_DETAIL=32;
    //adapter deploy
    private DeploymentAdapter deployAdapter;
    //ui
    private PullToRefreshListView deployLv;
    //no game prompt tv
    private TextView noGamePromptTv;
    //page data
    private ChallengeResultBody challengeResults;
    /**
     * Page size for every challenge request; with 10 teams already loaded, the next pull asks for
     * offset 10 and limit 10.
     */
    private static final int DEFAULT_LIMIT=10;//default get challenge fetch limit

    /**
     * The team info is stored as a Serializable under the key "argument"; no code in this class
     * reads it back.
     */
    public static DeploymentFragment newInstance(TeamInfoModel teamInfo) {
        Bundle args = new Bundle();
        args.putSerializable("argument",teamInfo);
        DeploymentFragment fragment = new DeploymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTheme() {
        return getString(R.string.TeamDeployActionTitle);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View  onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainFace=inflater.inflate(R.layout.fragment_deployment_layout,null);
        // Clearing the old data makes a recreated view start again at offset 0 instead of
        // appending to teams from an earlier view.
        if(challengeResults!=null)challengeResults=null;
        setViews(mainFace.findViewById(R.id.getNearLoadingLayout),mainFace.findViewById(R.id.getNearFailLayout),mainFace.findViewById(R.id.innerLayout));
        deployLv=(PullToRefreshListView)mainFace.findViewById(R.id.deploymentLv);
        noGamePromptTv=(TextView)mainFace.findViewById(R.id.noGamePromptTv);
        // Only pulling from the end of the list triggers a refresh, so a pull always loads the
        // next page and never reloads the first one.
        defaultCustomPullRefresh(deployLv, IPullToRefresh.Mode.PULL_FROM_END);
        deployLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                //load the next page of deploy info
                getChallengeSetting(true, new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... args) {
                        // Passes the 0 or 1 result code from getChallengeSetting's callback on to
                        // the refresh component.
                        defaultRefreshCompoment.onResultBack(1,"","",args);
                    }
                });
            }
        });
        deployAdapter=new DeploymentAdapter(mAttachActivity);
        deployLv.setAdapter(deployAdapter);
        // The loading face stays up until the first reply reaches onSuccess or onNull, which
        // switch to the normal face.
        showLoadingFace("正在加载排兵布阵列表...");
        //load the first page of challenge setting
        getChallengeSetting(false,null);
        return mainFace;
    }

    /**
     * get challenge setting as pull
     */
    private void getChallengeSetting(final boolean isFromPull,final WebInteractionController.Function function){
        // The offset is the number of teams already merged, or 0 when nothing is loaded yet. The
        // meaning of the constant 1 is not shown here. The listener reports 0 to the optional
        // callback on success or on an empty result, and 1 on failure.
        currentRequest=TeamCompoment.getChallengeSetting((challengeResults==null)?0:challengeResults.getTeams().size(), DEFAULT_LIMIT, 1, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                ChallengeResultBody newBody=(ChallengeResultBody)aim;
                // Every page is merged into the accumulated body, so the team count grows and the
                // adapter, which reads challengeResults directly, sees all pages.
                challengeResults= ChallengeResultBodyParser.merge(challengeResults,newBody);
                //set view face
                if(!isFromPull)showNormalFace();
                deployAdapter.notifyDataSetChanged();
                if(function!=null)function.callback(0);
            }

            @Override
            public void onNull(int errType, String msg) {
                // An empty result is treated like success. The face switches to normal and the
                // adapter refreshes, so getCount can show the no-game prompt when nothing was
                // loaded.
                if(!isFromPull)showNormalFace();
                deployAdapter.notifyDataSetChanged();
                if(function!=null)function.callback(0);
            }

            @Override
            public void onFaile(int errType, String msg) {
                // A failure only reports code 1 to the callback; the face and the list data are
                // left as they are.
                if(function!=null)function.callback(1);
            }
        });
    }

    /**
     * reload deploy list
     */
    private void reloadDepolyList(){
        // Dropping the data makes the next request use offset 0, and the reply replaces the list
        // instead of extending it.
        if(challengeResults!=null)challengeResults=null;
        showLoadingFace("正在更新排兵布阵列表...");
        //load the first page of challenge setting
        getChallengeSetting(false,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Only this request code triggers a reload, and only when the detail window ends with
            // RESULT_OK; other results leave the list unchanged.
            case CODE_REQUEST_DEPLOY_DETAIL:
                //refresh list
                if(Activity.RESULT_OK==resultCode)
                    reloadDepolyList();
                break;
        }
    }

    /**
     * Inner class so it can read the fragment's challengeResults and noGamePromptTv directly
     * rather than holding its own copy of the data.
     */
    class DeploymentAdapter extends BaseAdapter{
        //context
        private Context mContext;
        public DeploymentAdapter(Context context) {
            mContext=context;
        }

        @Override
        public int getCount() {
            // Besides returning the size, this shows the no-game prompt when there is no body or
            // no teams and hides it otherwise, so each notifyDataSetChanged also updates the
            // prompt.
            int resInt=0;
            if(challengeResults==null||challengeResults.getTeams().size()==0){
                noGamePromptTv.setVisibility(View.VISIBLE);
            }else{
                noGamePromptTv.setVisibility(View.GONE);
                resInt=challengeResults.getTeams().size();
            }
            return resInt;
        }

        @Override
        public Object getItem(int position) {
            // Reads the fragment's current body, so it is only valid while challengeResults is
            // non-null, which getCount guarantees by returning 0 otherwise.
            return challengeResults.getTeams().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(final int postion, View view, ViewGroup parent) {
            // The team for this row is declared final so the click listener created below captures
            // this exact team.
            final ChallengeResultBody.TeamBody body=challengeResults.getTeams().get(postion);
            final ViewHolder holder;
            if(view==null){
                view= LayoutInflater.from(mContext).inflate(R.layout.view_item_deployment_layout,null);
                holder=new ViewHolder();
                holder.statusTv=(TextView)view.findViewById(R.id.deploymentStatusTv);
                holder.leftTeam=(TextView)view.findViewById(R.id.leftTeam);
                holder.rightTeam=(TextView)view.findViewById(R.id.rightTeam);
                holder.deployOutterLayout=view.findViewById(R.id.deployItemHeaderLayout);
                holder.leftTeamerLayout=(LinearLayout)view.findViewById(R.id.leftTeamLayout);
                holder.rightTeamerLayout=(LinearLayout)view.findViewById(R.id.rightTeamLayout);
                //set view height
                UnifiedStyleActivity.customViewLayoutParams(holder.leftTeamerLayout,0,(int)(88f* BaseApplication.heightRate),new Pair<>(false,true));
                UnifiedStyleActivity.customViewLayoutParams(holder.rightTeamerLayout,0,(int)(88f* BaseApplication.heightRate),new Pair<>(false,true));
                //set the layout margin
                LinearLayout.LayoutParams deployHeaderParams=(LinearLayout.LayoutParams) holder.deployOutterLayout.getLayoutParams();
                // The same margin of 30 scaled by the width rate goes on all four sides; with a
                // width rate of 2 each margin is 60 pixels.
                deployHeaderParams.setMargins((int)(30f*BaseApplication.widthRate),(int)(30f*BaseApplication.widthRate),(int)(30f*BaseApplication.widthRate),(int)(30f*BaseApplication.widthRate));
                holder.deployOutterLayout.setLayoutParams(deployHeaderParams);
                // Sizing and margins are applied only when the row is first inflated. Recycled
                // rows keep them and only get their text and listener rebound.
                view.setTag(holder);
            }
            else {
                holder=(ViewHolder)view.getTag();
            }
            //set view data
            holder.leftTeam.setText(body.getFromTeamName());
            holder.rightTeam.setText(body.getToTeamName());
            //set status text ( Challengees and Challengers role text )
            holder.statusTv.setText(ChallengeResultBodyParser.getSelfSideChallengeStatus(mContext,body));

            //build item events
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //open the deployment detail window
                    Intent intent=new Intent(mContext, DeploymentSpecificWindow.class);
                    intent.putExtra("p_teamBody",body);
                    // Sends the body's dictionary alongside the team body. It is read at click
                    // time, so it reflects all pages merged so far.
                    intent.putExtra("p_userDic",challengeResults.getDictionary());
                    // Calling the fragment's startActivityForResult routes the result back to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent,CODE_REQUEST_DEPLOY_DETAIL);
                }
            });
            return view;
        }
        /**
         * Caches the row's views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder{
            //status tv
            TextView statusTv;
            //team tv
            TextView leftTeam,rightTeam;
            //three layout
            View deployOutterLayout;
            LinearLayout leftTeamerLayout,rightTeamerLayout;
        }
    }
}
