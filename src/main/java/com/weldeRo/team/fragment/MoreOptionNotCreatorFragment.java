/*
 * Builds the "more" screen for a team member who is not the creator. It reuses the creator
 * screen's layout and OptionAdapter, takes its labels from TeamMoreNotCreatorOptions and relabels
 * the single button as exit. Confirming the dialog posts the team id to v1.0/team/member/exit.
 * Success ends the same way as dissolving, while empty or failed responses hide the progress and
 * go to dealResultCode.
 */
package com.weldeRo.team.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class MoreOptionNotCreatorFragment extends ModuleTeamFragment implements View.OnClickListener{
    private ListView mOptionLv; //更多按钮
    private Button mExitTeamBtn; //退出战队
    private String[] OPTIONS;
    private MoreOptionFragment.OptionAdapter mAdapter;
    private View mainFace;

    public static MoreOptionNotCreatorFragment newInstance(TeamInfoModel teamInfo){
        Bundle bundle=new Bundle();
        bundle.putSerializable("argument", teamInfo);
        MoreOptionNotCreatorFragment infoFragment=new  MoreOptionNotCreatorFragment();
        infoFragment.setArguments(bundle);
        return infoFragment;
    }

    @Override
    public String getTheme() {
        // Has no theme string; the title is set directly in onCreateView instead.
        return null;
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
        // Loaded in onAttach so the array exists before onCreateView builds the adapter.
        OPTIONS = getResources().getStringArray(R.array.TeamMoreNotCreatorOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainFace = inflater.inflate(R.layout.fragment_moreoption_layout, null);
        ((UnifiedStyleActivity)mAttachActivity).setTitle(getString(R.string.TeamMoreActionBar));
        mAttachActivity.getActionBar().show();
        mOptionLv=(ListView) mainFace.findViewById(R.id.moreOptionLv);
        // Reuses the dissolve button id from the shared layout and relabels that button as exit.
        mExitTeamBtn=(Button) mainFace.findViewById(R.id.TeamDissolutionBtn);
        mExitTeamBtn.setText(getString(R.string.TeamExit));
        mExitTeamBtn.setOnClickListener(this);
        // The creator fragment's adapter is reused, so item clicks reach
        // IFragmentSwitcher.showDetails with the position plus one.
        mOptionLv.setAdapter(mAdapter=new MoreOptionFragment.OptionAdapter(mAttachActivity,OPTIONS));
        mOptionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.onItemClick(parent,view,position,id);
            }
        });
        layoutWidget();
        return mainFace;
    }

    private void layoutWidget(){
        //对退出战队按钮定位
        LinearLayout.LayoutParams btnParams=(LinearLayout.LayoutParams) mExitTeamBtn.getLayoutParams();
        // Uses the same scaling as the creator screen but with a top margin of 335 times
        // widthRate, for example 167 at a rate of 0.5.
        btnParams.setMargins((int)(150* BaseApplication.widthRate),(int)(335*BaseApplication.widthRate),
                (int)(150*BaseApplication.widthRate),btnParams.bottomMargin);
        mExitTeamBtn.setLayoutParams(btnParams);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.TeamDissolutionBtn:
                final MenuDialog promptDialog=new MenuDialog(mAttachActivity);
                promptDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // button2 closes the dialog and then starts the exit request, while
                        // button1 only closes it.
                        if(R.id.button2==view.getId()){
                            promptDialog.dismiss();
                            exitTeam();
                        }else if(view.getId()==R.id.button1){
                            promptDialog.dismiss();
                        }
                    }
                });
                promptDialog.initUI("警告", "你确定退出战队?", "确定", "取消");
                promptDialog.showDialog(true);
                break;
        }
    }


    private void exitTeam(){
        Map<String,String> par = new HashMap<>();
        // The team id is sent as its decimal string under the key teamId.
        par.put("teamId",String.valueOf(mTeamInfo.getId()));

        showProGress("正在退出战队...");
        // Keeps the request in currentRequest. The success path mirrors dissolving: result 16, a
        // refresh_action event, then the host is finished.
        currentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/team/member/exit",par,null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                hideProGress();
                toastMsg("退出战队成功");
                mAttachActivity.setResult(16);
                UnifiedStyleActivity.setEvent("refresh_action", new Object());
                mAttachActivity.finish();
            }
            @Override
            public void onNull(int errType, String errCode) {
                hideProGress();
                dealResultCode(errType,errCode);
            }
            @Override
            public void onFaile(int errType, String errCode) {
               hideProGress();
               dealResultCode(errType,errCode);
            }
        });
    }
}
