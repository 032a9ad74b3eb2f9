/*
 * Shows a paged list of stadiums fetched through TeamCompoment.getAvaliableStadium and lets the
 * user tick up to three of them. Tapping the right action-bar icon hands the ticked items to an
 * OnClickFinishListener. onResume loads the first page while the shared baseStadiumModel is empty,
 * and pulling up at the list's end loads each further page; both paths append to that model and
 * move START to its new size. The inner adapter reads its rows from the same model each time
 * getCount runs, and it keeps the selection as a map keyed by row position. onCreateView must run
 * before onResume, because the load callbacks use the adapter it creates.
 */
package com.weldeRo.team;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.AvaliableArenaModel;
import com.weldeRo.team.Libmodel.StadiumModel;
import com.weldeRo.team.Libmodel.StadiumModel.StadiumItem;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArenaSelectFragment extends ModuleFragment {
    private ImageView backIv,sureIv;private TextView actionbarTitleTv;
    private View mainFace;
    private PullToRefreshListView arenaAvaliableLv;private AvaliableArenaAdapter avaliableArenaAdapter;
    /**
     * START is the offset sent with each request. After every successful page it is set to the
     * number of items held, so the next request starts right after the last loaded item.
     * DEFAULT_PAGE_COUNT is the page size sent with it.
     */
    private int START=0;private final int DEFAULT_PAGE_COUNT=20;
    /**
     * Single model that both load paths append to and that the adapter reads from. It lives with
     * the fragment rather than the view, so rows already loaded stay when the view is re-created.
     */
    private StadiumModel baseStadiumModel=new StadiumModel();
    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onModuleStart() {

    }

    @Override
    public View getMainFace() {
        // Returns the view inflated in onCreateView, which is null until that has run.
        return mainFace;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainFace=inflater.inflate(R.layout.fragment_arena_choose_layout,null);
        setViews(mainFace.findViewById(R.id.getNearLoadingLayout),mainFace.findViewById(R.id.getNearFailLayout),mainFace.findViewById(R.id.arenaChooseAvaliableLv));
        arenaAvaliableLv= (PullToRefreshListView) mainFace.findViewById(R.id.arenaChooseAvaliableLv);
        // Only pulling from the end is enabled, so a pull at the bottom asks for the next page and
        // the first page is never reloaded this way.
        defaultCustomPullRefresh(arenaAvaliableLv, IPullToRefresh.Mode.PULL_FROM_END);
        arenaAvaliableLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                // Requests DEFAULT_PAGE_COUNT items starting at START, with both numbers sent as
                // strings.
                TeamCompoment.getAvaliableStadium(String.valueOf(START), String.valueOf(DEFAULT_PAGE_COUNT), new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                        // Reports the finished request to defaultRefreshCompoment with code 0;
                        // onNull and onFaile make the same call with their own error code and
                        // message.
                        defaultRefreshCompoment.onResultBack(1,"","",0,result);
                        StadiumModel obj= (StadiumModel) aim;
                        // Appends the new page to the rows already held instead of replacing them.
                        // For example, 20 held plus 20 received gives 40 rows and sets START to 40
                        // for the next pull.
                        List<StadiumItem> origenData=baseStadiumModel.getStadium();
                        origenData.addAll(obj.getStadium());
                        START=origenData.size();
                        baseStadiumModel.setStadiums(origenData);
                        // Makes the list call getCount again, which re-reads the grown list from
                        // the model.
                        avaliableArenaAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onNull(int errCode, String msg) {
                        defaultRefreshCompoment.onResultBack(1,"","",errCode,msg);
                    }
                    @Override
                    public void onFaile(int errCode, String errMsg) {
                        defaultRefreshCompoment.onResultBack(1,"","",errCode,errMsg);
                    }
                });
            }
        });
        List<AvaliableArenaModel> data=new ArrayList<AvaliableArenaModel>();
        AvaliableArenaModel item=new AvaliableArenaModel("福州市晋安区鹤林新城");
        data.add(item);data.add(item);data.add(item);data.add(item);data.add(item);
        // Must come after the inflate above, because layoutWidget looks its views up in mainFace.
        layoutWidget();
        // The adapter is given the model rather than a list, so rows appended later by either load
        // path appear after notifyDataSetChanged without handing over a new list.
        arenaAvaliableLv.setAdapter(avaliableArenaAdapter=new AvaliableArenaAdapter(mAttachActivity, baseStadiumModel));
        arenaAvaliableLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap anywhere on the row toggles its checkbox, which runs the same
                // checked-change logic, including the three-item limit, as tapping the box itself.
                avaliableArenaAdapter.onItemClick(adapterView, view, i, l);
            }
        });
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while nothing is held, so coming back to the fragment after a successful load
        // neither fetches again nor duplicates rows.
        if(baseStadiumModel!=null&& baseStadiumModel.getStadium().size()==0){
            showLoadingFace("加载球馆地址...");
            // The first page uses the full-screen loading face instead of the pull footer. Success
            // switches to the list; an empty result shows the failure face with code 2 and a
            // failed request with code 1, each with the server's message.
            TeamCompoment.getAvaliableStadium(String.valueOf(START), String.valueOf(DEFAULT_PAGE_COUNT), new WebInteractionController.OnResultListener() {
                @Override
                public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                    showNormalFace();
                    StadiumModel obj= (StadiumModel) aim;
                    List<StadiumItem> origenData=baseStadiumModel.getStadium();
                    origenData.addAll(obj.getStadium());
                    START=origenData.size();
                    baseStadiumModel.setStadiums(origenData);
                    avaliableArenaAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNull(int errCode, String msg) {
                    showLoadFailFace(reLoadListener,2,msg);
                }

                @Override
                public void onFaile(int errCode, String errMsg) {
                    showLoadFailFace(reLoadListener,1,errMsg);
                }
            });
        }
    }

    View.OnClickListener reLoadListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private void layoutWidget() {
        backIv= (ImageView) mainFace.findViewById(R.id.leftIconIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon defers to the host activity's icon handler, and does nothing when
                // the host is not a UnifiedStyleActivity.
                if(mAttachActivity instanceof  UnifiedStyleActivity){
                    ((UnifiedStyleActivity)mAttachActivity).iconClickEvent();
                }
            }
        });
        sureIv= (ImageView) mainFace.findViewById(R.id.rightIconIv);
        sureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. Without one, the tap only runs the activity's icon
                // handler and the selection is not passed on.
                if(finishListener!=null){
                    finishListener.onFinish(avaliableArenaAdapter.getSelectedItems());
                }
                if(mAttachActivity instanceof  UnifiedStyleActivity){
                    ((UnifiedStyleActivity)mAttachActivity).iconClickEvent();
                }
            }
        });
        actionbarTitleTv= (TextView) mainFace.findViewById(R.id.titleTv);
        actionbarTitleTv.setText(getString(R.string.teamArenaChooseActionbarTitle));
        // Sizes the action bar to 95 times BaseApplication.heightRate; for example, a rate of 2.0
        // gives 190.
        UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamCreateActionbarLayout), 0, (int) (BaseApplication.heightRate*95), new Pair<>(false,true));

    }
    /**
     * Builds the fragment with arg stored under the "argument" key of its arguments bundle, which
     * Android keeps when it re-creates the fragment.
     */
    public static ArenaSelectFragment newInstace(String arg){
        Bundle bundle=new Bundle();
        bundle.putString("argument",arg);
        ArenaSelectFragment inst=new ArenaSelectFragment();
        inst.setArguments(bundle);
        return  inst;
    }
    /**
     * Should be set before the user taps the confirm icon, because the list from getSelectedItems
     * goes only to the listener held at that moment.
     */
    public void setOnClickFinishListener(OnClickFinishListener listener){
        this.finishListener=listener;
    }
    private  OnClickFinishListener finishListener;
    public interface OnClickFinishListener{
        void onFinish(List<StadiumItem> selectedResList);
    }

    /**
     * Binds stadium names to rows with a checkbox and tracks which positions are ticked, capped at
     * MAX_CHOOSE_NUMBER.
     */
    class AvaliableArenaAdapter extends BaseAdapter{
        private Context context;
        private List<StadiumItem> dataSrc;
        private StadiumModel mStadiumModel;
        private int MAX_CHOOSE_NUMBER=3;
        @SuppressLint("UseSparseArrays")
        private Map<Integer,Boolean> state=new HashMap<>();
        public AvaliableArenaAdapter(Context context, StadiumModel mStadiumModel) {
            this.context = context;
            this.mStadiumModel = mStadiumModel;
        }

        /**
         * Looks each stored position up in dataSrc, so the result follows HashMap iteration order
         * rather than the order of ticking. dataSrc is filled only in getCount, which the list
         * calls before it draws rows.
         */
        public List<StadiumItem> getSelectedItems(){
            List<StadiumItem> selectedResList=new ArrayList<>();
            Iterator<?> iterator=state.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry entry= (Map.Entry) iterator.next();
                Object selectIndex=entry.getKey();
                selectedResList.add(dataSrc.get((Integer)selectIndex));
            }
            return selectedResList;
        }
        @Override
        public int getCount() {
            // Re-reading the model here is how appended pages become visible. A null list counts
            // as zero rows.
            dataSrc=mStadiumModel.getStadium();
            return  dataSrc==null?0:dataSrc.size();
        }

        @Override
        public Object getItem(int i) {
            return dataSrc.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Only new rows are inflated and sized to 105 times heightRate; recycled rows reuse
            // the ViewHolder stored in their tag.
            if(view==null){
                view= LayoutInflater.from(context).inflate(R.layout.view_avaliable_arena_item,null);
                UnifiedStyleActivity.customViewLayoutParams(view.findViewById(R.id.arenaAvaliableOutterLayout), 0, (int) (105* BaseApplication.heightRate), new Pair<>(false,true));
                holder=new ViewHolder();
                holder.rb= (CheckBox) view.findViewById(R.id.arenaAvaliableRb);
                holder.nameTv= (TextView) view.findViewById(R.id.arenaAvaliableName);
                view.setTag(holder);
            }
            else {
                holder= (ViewHolder) view.getTag();
            }
            // The tag is set before setChecked below. setChecked can fire the listener left over
            // from this view's previous row, and that listener then sees the new position and
            // finds the map already matching, so the map is left unchanged.
            holder.rb.setTag(pos);
            // The check is restored from the map because a recycled view still shows the previous
            // row's state.
            if(state.containsKey(pos)){
                holder.rb.setChecked(true);
            }
            else{
                holder.rb.setChecked(false);
            }
            // A new listener is attached on every bind, and it reads the position from the tag
            // rather than from pos.
            holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Object selectIndex=compoundButton.getTag();
                    if(b){
                        // With three positions already held, checking a new one shows a warning
                        // and unticks the box. That untick calls this listener again with b false,
                        // and removing a position that is absent changes nothing. Re-checking a
                        // position already in the map passes.
                        int hasChoosedCounter=state.size();
                        if(hasChoosedCounter>=MAX_CHOOSE_NUMBER){
                            if(selectIndex instanceof Integer){
                                if(!state.containsKey((Integer)selectIndex)){
                                    toastMsg(getString(R.string.TeamWarningMostOptionsAddr));
                                    compoundButton.setChecked(false);
                                    return;
                                }
                            }
                        }
                    }
                    // Each accepted change, whether a check or an uncheck, plays the pop animation
                    // on the box.
                    addAnimation(holder.rb);
                    if(selectIndex instanceof Integer){
                        if(b){
                            if(!state.containsKey((Integer) selectIndex)){
                                state.put((Integer) selectIndex,b);
                            }
                        }
                        else{
                            // The tag is a boxed Integer, so removing by it matches the key that
                            // put stored.
                            state.remove(selectIndex);
                        }
                    }

                }
            });
            holder.nameTv.setText(dataSrc.get(pos).getName());
            return view;
        }
        class ViewHolder{
            CheckBox rb;TextView nameTv;
        }
        public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                long l) {
            // Relies on the row's tag being the ViewHolder that getView set, and flips the box so
            // the listener applies the limit.
            AvaliableArenaAdapter.ViewHolder holder= (ViewHolder) view.getTag();
            holder.rb.setChecked(!holder.rb.isChecked());
        }
        /**
         * 给控件添加缩放动画
         */
        private void addAnimation(View view) {
            // The 14 scale steps rise from 0.5 to 1.3 and settle back to 1.0 within 150 ms, so the
            // box briefly overshoots and ends at normal size.
            float [] vaules = new float[]{0.5f,0.6f,0.7f,0.8f,0.9f,1.0f,1.1f,1.2f,1.3f,1.25f,1.2f,1.15f,1.1f,1.0f};

            AnimatorSet set = new AnimatorSet();
            //scaleX/scaleY  大小
            set.playTogether(ObjectAnimator.ofFloat(view,"scaleX", vaules),ObjectAnimator.ofFloat(view,"scaleY", vaules));

            set.setDuration(150);
            set.start();
        }
    }
}
