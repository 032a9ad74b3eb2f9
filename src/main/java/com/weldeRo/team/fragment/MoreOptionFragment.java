/*
 * Builds the team creator's "more" screen, with a list of option rows and a dissolve button. The
 * option labels load in onAttach, and onCreateView then hands them to the shared OptionAdapter. A
 * row click goes through the adapter to the host's IFragmentSwitcher with the row index plus one.
 * The dissolve button opens a confirmation dialog, and confirming sends a delete through
 * TeamCompoment. On success the fragment passes result 16 to the caller, fires a refresh_action
 * event and finishes the host activity.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamMoreWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

public class MoreOptionFragment extends ModuleTeamFragment implements View.OnClickListener{
    private ListView mOptionLv; //更多按钮
    private Button mDissolutionBtn; //解除战队
    private OptionAdapter mAdapter;
    /**
     * Filled from the TeamMoreOptions array in onAttach, which runs before onCreateView passes it
     * to the adapter.
     */
    private String[] OPTIONS;
    private View mainFace;



    /**
     * Packs the team model under the key argument, and no other state is passed in.
     */
    public static MoreOptionFragment newInstance(TeamInfoModel teamInfo){
        Bundle bundle=new Bundle();
        bundle.putSerializable("argument", teamInfo);
        MoreOptionFragment infoFragment=new  MoreOptionFragment();
        infoFragment.setArguments(bundle);
        return infoFragment;
    }

    @Override
    public String getTheme() {
        return getString(R.string.TeamMoreActionBar);
    }

    @Override
    public void onModuleStart() {
        // The instanceof test already excludes null, so the title is set only when the host is a
        // UnifiedStyleActivity.
        if(mAttachActivity!=null&&mAttachActivity instanceof UnifiedStyleActivity){
            ((UnifiedStyleActivity)mAttachActivity).setTitle(getString(R.string.TeamMoreActionBar));
        }
    }

    @Override
    public View getMainFace() {
        // Returns null even though onCreateView keeps the inflated view in mainFace.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        OPTIONS=getResources().getStringArray(R.array.TeamMoreOptions);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the button's LinearLayout params read in layoutWidget come
        // from its own parent inside this layout.
        mainFace = inflater.inflate(R.layout.fragment_moreoption_layout, null);
        ((UnifiedStyleActivity)mAttachActivity).setTitle(getString(R.string.TeamMoreActionBar));
        mAttachActivity.getActionBar().show();
        mOptionLv=(ListView) mainFace.findViewById(R.id.moreOptionLv);
        mDissolutionBtn=(Button) mainFace.findViewById(R.id.TeamDissolutionBtn);
        mDissolutionBtn.setOnClickListener(this);
        mOptionLv.setAdapter(mAdapter=new OptionAdapter(mAttachActivity,OPTIONS));
        mOptionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Delegates to the adapter, which takes the index from the row's tag rather than
                // from position.
                mAdapter.onItemClick(parent,view,position,id);
            }
        });
        layoutWidget();
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TeamMoreWindow)mAttachActivity).hideRightTeamIcon();
    }

    private void layoutWidget(){
        //对解散战队按钮定位
        LinearLayout.LayoutParams btnParams=(LinearLayout.LayoutParams) mDissolutionBtn.getLayoutParams();
        // The left and right margins are 150 and the top margin is 75, each scaled by widthRate
        // and truncated, while the bottom margin keeps its layout value; with widthRate 0.5 this
        // gives 75, 37 and 75.
        btnParams.setMargins((int)(150* BaseApplication.widthRate),(int)(75*BaseApplication.widthRate),
                (int)(150*BaseApplication.widthRate),btnParams.bottomMargin);
        mDissolutionBtn.setLayoutParams(btnParams);
    }

    private void dissolutionTeam(){
       final MenuDialog promptDialog=new MenuDialog(mAttachActivity);
        promptDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // button2 confirms: it shows progress, closes the dialog and starts the delete
                // request, while button1 only closes the dialog.
                if(R.id.button2==view.getId()){
                    showProGress("正在解散战队...");
                    promptDialog.dismiss();
                    TeamCompoment.delTeam(mAttachActivity, mTeamInfo.getId(), new TeamCompoment.IOnResultScuccessListener() {
                        @Override
                        public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                            hideProGress();
                            toastMsg("解散战队成功");
                            // Hands result code 16 to the caller and broadcasts refresh_action
                            // with an empty payload object before closing the host.
                            mAttachActivity.setResult(16);
                            UnifiedStyleActivity.setEvent("refresh_action", new Object());
                            mAttachActivity.finish();
                        }
                    });
                }else if(view.getId()==R.id.button1){
                    promptDialog.dismiss();
                }
            }
        });
        promptDialog.initUI("警告", "你确定解散战队?", "确定", "取消");
        promptDialog.showDialog(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.TeamDissolutionBtn:
                dissolutionTeam();
                break;
        }
    }

    @SuppressLint("InflateParams")
    public static class OptionAdapter extends BaseAdapter{
        private String[] options;
        private Context context;
        public OptionAdapter(Context context,String[] options){
            this.context=context;
            this.options=options;
        }
        @Override
        public int getCount() {
            return options.length;
        }
        @Override
        public Object getItem(int position) {
            return options[position];
        }
        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell the rows apart, and clicks rely on the
            // row tag instead.
            return 0;
        }
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and tags it with its position, which onItemClick
            // reads back.
            View itemView=LayoutInflater.from(context).inflate(R.layout.view_item_teammore_layout, null);
            TextView optionsTv=(TextView) itemView.findViewById(R.id.teamMoreOptionTv);
            optionsTv.setText(options[postion]);
            // The inner layout height is 90 scaled by heightRate, for example 135 at a rate of
            // 1.5.
            UnifiedStyleActivity.customViewLayoutParams(itemView.findViewById(R.id.optionInnerLayout), 0, (int) (90 * BaseApplication.heightRate),new Pair<>(false, true));
            itemView.setTag(Integer.valueOf(postion));
            return itemView;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                int pos = (Integer)view.getTag();
            if(context instanceof IFragmentSwitcher)
                ((IFragmentSwitcher)context).showDetails(pos+1,true);
        }
    }


}
