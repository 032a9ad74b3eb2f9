/*
 * Shows the progress of one match by choosing a state fragment from the match status and the
 * user's side and position in it. The match bean comes either from the launching intent or from a
 * fetch of "v1.0/pk/game/info" by game id. Both routes end in useFragmentByGameInfo, which swaps
 * the content frame through changeFragment and records the shown fragment in mCurrentFragment.
 * Fragments re-route the screen through refresh or regetAndRefresh, and ask for a contact through
 * selectContact. The picker's result goes back through onActivityResult to the stored listener.
 * mCurrentFragment also decides which push messages are intercepted and receives dialog visibility
 * changes.
 */
package com.weldeRo.playerkiller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.application.IChangeFragment;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactChooseWindow;
import com.weldeRo.im.PushMessage;
import com.weldeRo.playerkiller.state.DataDetailDoubleFragment;
import com.weldeRo.playerkiller.state.DataDetailFinallyFragment;
import com.weldeRo.playerkiller.state.DataDetailReUploadScoreFragment;
import com.weldeRo.playerkiller.state.DataDetailSingleFragment;
import com.weldeRo.playerkiller.state.DataDetailWaitCreatorUploadFragment;
import com.weldeRo.playerkiller.state.DataDetailWaitJoinerUploadScoreFragment2;
import com.weldeRo.playerkiller.state.DataDetailWaitRecordFragment;
import com.weldeRo.playerkiller.state.DataDetailWaitSureFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛过程展示
 *
 */
public class DataDetailWindow extends UnifiedStyleActivity implements IChangeFragment,ISelectContactable,IRefreshable {

    /**
     * Ties the picker started in selectContact to the matching branch in onActivityResult.
     */
    private static final int SELECT_CONTACT_REQUEST_CODE=2;

    /**
     * Set by selectContact and read when the picker returns, so only the most recent caller
     * receives the chosen contact.
     */
    private PlayerKillerWindow.ContactSelectListener listener;

    /**
     * Most of these instances are built once in onCreate and reused across status changes. The
     * finally and joiner-upload fragments are built fresh on each routing, and so is the wait-sure
     * fragment for status 4.
     */
    private DataDetailDoubleFragment doubleFragment;
    private DataDetailSingleFragment singleFragment;
    private DataDetailWaitSureFragment waitSureFragment;
    private DataDetailFinallyFragment finallyFragment;
    private DataDetailReUploadScoreFragment reUploadScoreFragment;
    private DataDetailWaitCreatorUploadFragment waitCreatorUploadFragment;
    private DataDetailWaitRecordFragment waitRecordFragment;
    private DataDetailWaitJoinerUploadScoreFragment2 waitJoinerUploadScoreFragment;

    /**
     * Null until the first routing, so the null check in msgDialogActivity covers the loading
     * phase.
     */
    private ModuleFragment mCurrentFragment=null;

    public static final String P_GAME_ID ="GAME_ID";
    public static final String P_GAMEINFO_ENTITY ="GAME_INFO";
    public static final String P_GAME_STATUS="GAME_STATUS";
    public static final String P_IF_REQUERY="REQUERY";

    public static final int RESULT_DOUBLEGAME_CLOSE_CODE=33;//比赛提前关闭
    public static final int RESULT_SINGLEGAME_CLOSE_CODE=34;
    public static final int RESULT_DOUBLEGAME_FINISH_CODE=35;//比赛完成
    public static final int RESULT_SINGLEGAME_FINISH_CODE=36;
    public static final int RESULT_SINGLE_UPLOADSCORE_FINISH_CODE=37;
    public static final int RESULT_DOUBLE_UPLOADSCORE_FINISH_CODE=38;
    public static final int RESULT_SINGLE_UPLOADSCORE_FINISH_CREATOR_CODE=40;
    public static final int RESULT_DOUBLE_UPLOADSCORE_FINISH_CREATOR_CODE=39;//比赛完成后，对手没有接受提交，创建者进行录入分数

    public static final int RESULT_SINGLE_WAITJOINER_UPLOADSCORE_FINISH_CODE=41;//比赛完成后，创建者因为某些原因没录入分数，参赛人自己录入分数
    public static final int RESULT_DOUBLE_WAITJOINER_UPLOADSCORE_FINISH_CODE=48;//比赛完成后，创建者因为某些原因没录入分数，参赛人自己录入分数

    /**
     * Replaced by a successful fetch or by refresh; useFragmentByGameInfo reads whatever value it
     * holds at call time.
     */
    private DataFragment.CompBean currentCompInfo;//当前比赛信息
    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datadetail_layout);
        // Hands the loading, failure and content layouts to the base class, which the later load,
        // normal and failure face calls toggle between.
        setViews(findViewById(R.id.getInfoLoadingLayout), findViewById(R.id.getInfoFailLayout), findViewById(R.id.variousDetailFrameLayout));

        // These instances must exist before any routing, because useFragmentByGameInfo sets info
        // on them without creating them.
        waitRecordFragment=new DataDetailWaitRecordFragment();
        waitSureFragment=new DataDetailWaitSureFragment();
        reUploadScoreFragment=new DataDetailReUploadScoreFragment();
        doubleFragment=new DataDetailDoubleFragment();
        singleFragment=new DataDetailSingleFragment();
        waitCreatorUploadFragment=new DataDetailWaitCreatorUploadFragment();

        gameId =getIntent().getStringExtra(P_GAME_ID);
        currentCompInfo= (DataFragment.CompBean) getIntent().getSerializableExtra(P_GAMEINFO_ENTITY);
        setActionBar();

        // A bean in the intent is used directly only when REQUERY is absent or false. For example,
        // a bean with REQUERY true still shows the loading face and fetches by gameId.
        if(currentCompInfo!=null && getIntent().getBooleanExtra(P_IF_REQUERY,false)==false){
            useFragmentByGameInfo();
        }else{
            showLoadingFace(getString(R.string.PKDataLoadingInfo));
            getPreciseCompInfo(null);
        }
    }

    private void setActionBar(){
        setTitle(getString(R.string.PKDataCompe));
        showBackIcon(true);
    }

    @Override
    public void iconClickEvent() {
        super.btnClickEvent();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("intercept event", "DataDetailWindow : onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("intercept event", "DataDetailWindow : onPause");
    }

    /**
     * 根据数据的gameid在线获取更为详细的比赛信息
     */
    private void getPreciseCompInfo(final WebInteractionController.Function callback){
        // gameId is the only query parameter and is null when the intent did not carry one.
        Map<String,String> getParams=new HashMap<>();
        getParams.put("gameId", gameId);
        WebInteractionController.getInstance().executeWebTask("v1.0/pk/game/info", getParams, null, "jsonobject_t", new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                // The optional callback runs before the result is inspected, whether the fetch
                // succeeds or fails, so regetAndRefresh can always close its progress dialog.
                if(callback!=null){
                    callback.callback(objects);
                }
                // objects[0] holds the error code, and objects[1] holds the result only when that
                // code is 0. Success also needs the server result code "0" and a "gameInfo" object
                // in the body.
                int errCode=(Integer)objects[0];
                if(errCode==0){
                    WebInteractionController.WebInteractionResult result= (WebInteractionController.WebInteractionResult) objects[1];
                    try {
                        if("0".equals(result.getResultCode())){
                            JSONObject json=result.getResultBody().getJSONObject("gameInfo");
                            System.out.print(json.toString());

                            currentCompInfo= (DataFragment.CompBean) JsonUtil.jsonToObject(json, DataFragment.CompBean.class);
                            // Routes first, then shows the content layout; the return skips the
                            // failure screen below.
                            useFragmentByGameInfo();
                            showNormalFace();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a transport error, on a nonzero server code, or when parsing throws a
                // JSONException.
                showLoadFailFace(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, 1, getString(R.string.PKDataLoadFailInfo));
            }
        });
    }

    /**
     * 根据比赛信息使用某个Fragment
     */
    private void useFragmentByGameInfo(){
        // Side and position are worked out up front but are read only by statuses 6 and 7.
        int selfFiled=CompBeanParase.getSelfFiled(currentCompInfo);
        int selfPostion=CompBeanParase.getSelfPostion(currentCompInfo);
        // Any status not listed here leaves the current fragment on screen.
        switch(currentCompInfo.getStatus()){
            case -1://作废
                toastMessage("比赛已经作废");
                finish();
                break;
            case 0://待发起
                // Match type 0 is singles and 1 is doubles; any other type changes nothing.
                switch(currentCompInfo.getMatchType()){
                    case 0:
                        singleFragment.setCurrentCompInfo(currentCompInfo);changeFragment(singleFragment);break;//单打待发起
                    case 1:
                        doubleFragment.setCurrentCompInfo(currentCompInfo);changeFragment(doubleFragment);break;//双打待发起
                }
                break;
            case 1://待开始
            case 3://延时待开始（已被作废）
                // Statuses 1 and 3 split on whether the user created the match. The creator
                // records the score, and the other side waits for it.
                if(CompBeanParase.getSelfIsCreator(currentCompInfo)){
                    waitRecordFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitRecordFragment);
                }else{
                    waitCreatorUploadFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitCreatorUploadFragment);
                }
                break;
            case 2://已完成（没有修改分数的入口）
                finallyFragment=new DataDetailFinallyFragment();
                finallyFragment.setCurrentGameInfo(currentCompInfo);changeFragment(finallyFragment);
                break;
            case 4://超时作废
                // The new instance replaces the shared field, so later statuses 5, 8 and 9 reuse
                // this one.
                waitSureFragment=new DataDetailWaitSureFragment();
                waitSureFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitSureFragment);break;
            case 5://对方确认超时作废
                waitSureFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitSureFragment);break;//等待确认
            case 6://待重新上传分数(创建者上传后进入)
                // Example: with selfFiled 1 and selfPostion 0 the user can edit, while with
                // selfFiled 1 and selfPostion 1 they wait. Status 7 reverses which position edits.
                // A selfFiled other than 0 or 1 changes nothing.
                if(selfFiled==1&&selfPostion==0){//如果为创建者，可以编辑分数
                    reUploadScoreFragment.setCurrentCompInfo(currentCompInfo);changeFragment(reUploadScoreFragment);
                }else if(selfFiled==1){
                    waitJoinerUploadScoreFragment=new DataDetailWaitJoinerUploadScoreFragment2();
                    waitJoinerUploadScoreFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitJoinerUploadScoreFragment);
                }else if(selfFiled==0){
                    waitJoinerUploadScoreFragment=new DataDetailWaitJoinerUploadScoreFragment2();
                    waitJoinerUploadScoreFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitJoinerUploadScoreFragment);
                }
                break;
            case 7://待重新上传分数（自己上传后对方进入）
                if(selfFiled==1&&selfPostion==1){//可以编辑分数
                    reUploadScoreFragment.setCurrentCompInfo(currentCompInfo);changeFragment(reUploadScoreFragment);
                }else if(selfFiled==1){
                    waitJoinerUploadScoreFragment=new DataDetailWaitJoinerUploadScoreFragment2();
                    waitJoinerUploadScoreFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitJoinerUploadScoreFragment);
                }else if(selfFiled==0){
                    waitJoinerUploadScoreFragment=new DataDetailWaitJoinerUploadScoreFragment2();
                    waitJoinerUploadScoreFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitJoinerUploadScoreFragment);
                }
                break;
            case 8://等待确认(创建者输入比分，对方确认)
            case 9://等待确认(参赛者输入比分，创建者确认)
                waitSureFragment.setCurrentCompInfo(currentCompInfo);changeFragment(waitSureFragment);break;//等待确认
            // Status 10 is routed the same way as status 2.
            case 10:
                finallyFragment=new DataDetailFinallyFragment();
                finallyFragment.setCurrentGameInfo(currentCompInfo);changeFragment(finallyFragment);break;
        }
    }

    /**
     * Fragment 切换到哪个Fragment中
     *
     * @param toFragment
     */
    @Override
    public void changeFragment(ModuleFragment toFragment) {
        // Recorded before the transaction so that dialog forwarding and push interception see the
        // new fragment at once. replace removes whatever fragment the frame held.
        mCurrentFragment = toFragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.variousDetailFrameLayout, toFragment);
        ft.commit();
    }

    @Override
    protected void msgDialogActivity(boolean isShow) {
        // Passes the dialog visibility on to the fragment on screen, so it can react as well.
        super.msgDialogActivity(isShow);
        if (mCurrentFragment != null) mCurrentFragment.msgDialogActivity(isShow);
    }

    public void customActionbar(String title) {
        this.setTitle(title);
    }


    /**
     * 选择联系人方法接口
     *
     * @param listener 监听回调器
     * @param filter   过滤器，目前无用
     */
    @Override
    public void selectContact(PlayerKillerWindow.ContactSelectListener listener, Object filter) {
        // A second call before the picker returns overwrites the earlier listener.
        this.listener=listener;

        //跳转到选择联系人
        Intent intent=new Intent(this, ContactChooseWindow.class);
        startActivityForResult(intent,SELECT_CONTACT_REQUEST_CODE);
    }

    @Override
    public void refresh(Object aimObj) {
        // Re-routes without a network call. aimObj must be a CompBean, or the cast throws.
        currentCompInfo= (DataFragment.CompBean) aimObj;
        useFragmentByGameInfo();
    }

    @Override
    public void regetAndRefresh() {
        // The progress dialog is stopped in the fetch callback, which runs before routing or the
        // failure screen.
        startProGressDialog("正在重新获取比赛信息...", null);
        getPreciseCompInfo(new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                stopProgressDialog();
            }
        });
    }

    @Override
    protected boolean isFinishSelfOnToMsg() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case SELECT_CONTACT_REQUEST_CODE://从联系人对话框返回
                // The listener is notified only when the picker returns RESULT_OK with data. The
                // chosen item is read from the "finish_action" extra.
                if(resultCode==Activity.RESULT_OK&&data!=null&&listener!=null){
                    ContactBookItem firstItem= (ContactBookItem) data.getSerializableExtra("finish_action");
                    listener.onSelectFinish(firstItem);
                }
                break;
        }
    }

    @Override
    protected boolean isNeedInterceptAndPassEvent(PushMessage msg) {
        // Returns true only for type "9" messages while a fragment that waits for a score upload
        // is shown. For example, a type "9" message with the wait-sure fragment shown returns
        // false.
        String type=msg.getType();
        if("9".equals(type) && (
                mCurrentFragment instanceof DataDetailWaitCreatorUploadFragment
                        || mCurrentFragment instanceof DataDetailWaitJoinerUploadScoreFragment2)){
        }else{
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
