/*
 * Shows a settings screen for the nearby-match option, where a master switch enables gender, level
 * and mode pickers that each store their choice in a field, and a commit button sends those fields
 * to the server. The launch extras choose the mode. Share mode also reveals the mode row and its
 * divider, and supplies the game id and game object used by the post and by the mode check.
 * Committing first asks the application for the current location, then posts the coordinates, city
 * code and stored options. On a success result code it shows a toast matching the switch state and
 * closes the screen. The option fields start as disabled, with no sex or grade filter and mode 0,
 * so committing without touching anything posts those defaults.
 */
package com.weldeRo.playerkiller;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.OptionDialog;
import com.weldeRo.Libtoolbox.SexOptionDialog;
import com.weldeRo.Libtoolbox.UISwitchButton;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  本地约球设置界面
 * @see {@link #PARAMS_MODEL}取值为{@link #LOCAL_SETTING_MODEL},该Activity单独用作设置友好查询范围
 *      取值为{@link #SHARE_LOCAL}则在其基础上再添加友好查询设置选项
 *
 */
public class SetupNearWindow extends UnifiedStyleActivity implements View.OnClickListener {
    //用于启动该Activity传递的参数关键字,详情见javadoc
    public static final String PARAMS_MODEL = "style";
    //传递的比赛ID(该ID词义上指比赛组(俱乐部))
    public static final String PARAMS_GAMEID = "game_id";
    //传递的比赛Bean(该Bean的词义上指比赛组(俱乐部))
    public static final String PARAMS_GAME = "game";
    //单独做本地约球设置
    public static final String LOCAL_SETTING_MODEL = "local_setting";
    //分享转本地约球
    public static final String SHARE_LOCAL = "share_local";
    //分享转本地约球所绑定的组比赛Id
    private String gameId ;
    //分享转本地约球所绑定的组比赛对象
    private DataFragment.CompBean game ;

    //主功能开关布局
    private RelativeLayout nearSwitchLayout ;
    //主功能开关按钮
    private UISwitchButton switchButton;
    //Dialog选项布局
    //性别选项
    private RelativeLayout genderLayout;
    //等级选项
    private RelativeLayout levelLayout;
    //模式选项
    private RelativeLayout styleLayout;
    //Dialog选项Tv
    //性别选项
    private TextView genderTv;
    //等级选项
    private TextView levelTv;
    //模式选项
    private TextView styleTv;
    //多余项分割符
    private View tailDivideView;

    //远程参数
    //远程标示,是搜索查询还是分享
    private String optionStyle = LOCAL_SETTING_MODEL ;
    //友好查询主开关
    private String optionEnable = "0";
    //友好查询等级(可以为无限制)
    private String optionGradeId = "";
    //友好查询性别(同上)
    private String optionSex = "";
    //友好查询与分享模式
    private int optionMode = 0;

    //点击后发起设置
    private Button commitBtn ;
    //标注UI的选项是否有效
    private TextView optionPromptTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearsetup_layout);

        //布局对象初始化
        genderLayout = (RelativeLayout)findViewById(R.id.genderChooseLayout);
        nearSwitchLayout = (RelativeLayout)findViewById(R.id.nearSwitchLayout);
        styleLayout = (RelativeLayout)findViewById(R.id.JoinStyleOptionLayout);
        //SwitchButton初始化
        switchButton = (UISwitchButton)findViewById(R.id.nearSettings_slideSwitch);
        //初始化分割布局显示线
        tailDivideView = findViewById(R.id.divideTail);

        //初始化模式参数
        String style = getIntent().getStringExtra(PARAMS_MODEL) ;
        // Both extras are null when the launcher did not supply them; gameId is only read when
        // posting, and game is only read by the mode picker's share-to-group check.
        gameId = getIntent().getStringExtra(PARAMS_GAMEID);
        game = (DataFragment.CompBean)getIntent().getSerializableExtra(PARAMS_GAME) ;

        //标志已经分享到本地
        if(SHARE_LOCAL.equals(style))
        {
            // Only share mode makes the mode row and the trailing divider visible; in
            // local-setting mode they keep whatever visibility the layout file gives them.
            optionStyle = SHARE_LOCAL;

            styleLayout.setVisibility(View.VISIBLE);
            tailDivideView.setVisibility(View.VISIBLE);
        }else
            optionStyle = LOCAL_SETTING_MODEL;

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        }) ;

        //布局对象初始化
        levelLayout = (RelativeLayout)findViewById(R.id.levelChooseLayout);

        //初始化Dialog选项Tv
        optionPromptTv = (TextView)findViewById(R.id.optionSetting_prompt);
        genderTv = (TextView)findViewById(R.id.genderOption_Item);
        levelTv = (TextView)findViewById(R.id.levelOption_Item);
        styleTv = (TextView)findViewById(R.id.compStyleOption_Item);

        //初始化设置按钮
        commitBtn = (Button)findViewById(R.id.nearSettingCommitBtn);
        // The commit button is clickable whatever the switch state, so a commit with the switch
        // off posts enable "0" together with any previously chosen options.
        commitBtn.setOnClickListener(this);

        //默认无效选项
        inactiveOption();

        // layoutWidget must run after every findViewById above, because it reads the layout params
        // of the switch row, the prompt, all three option rows and the commit button.
        setTitle(getString(R.string.competition_localSettings));

        layoutWidget();
        // The switch is forced off before the working listener below is attached, so this call
        // leaves optionEnable at "0" and the rows greyed out as set by inactiveOption.
        switchButton.setChecked(false);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                //激活选项
                if(arg1)
                {
                    // Turning the switch on only re-enables the pickers; any sex, grade or mode
                    // chosen earlier is kept and will be posted.
                    activeOption();
                    optionEnable = "1";
                }else
                {
                    //失效选项
                    inactiveOption();
                    // Turning the switch off does not reset optionSex, optionGradeId or
                    // optionMode, so their last values are still sent alongside enable "0".
                    optionEnable = "0";
                }
            }
        });
    }

    /**
     * 失效数据选项的操作,改变样式
     */
    private void inactiveOption()
    {
        // With the listeners removed, taps on the rows do nothing, so onClick never sees their ids
        // while the options are inactive.
        genderLayout.setOnClickListener(null);
        levelLayout.setOnClickListener(null);
        styleLayout.setOnClickListener(null);

        genderTv.setTextColor(Color.GRAY);
        levelTv.setTextColor(Color.GRAY);
        styleTv.setTextColor(Color.GRAY);
    }

    /**
     * 激活数据选项的操作,改变样式
     */
    private void activeOption()
    {
        // The activity itself becomes the row listener, so taps are dispatched to onClick by view
        // id.
        genderLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        styleLayout.setOnClickListener(this);

        genderTv.setTextColor(Color.BLACK);
        levelTv.setTextColor(Color.BLACK);
        styleTv.setTextColor(Color.BLACK);
    }

    /**
     * 按屏幕比例布局各选项与Button
     */
    private void layoutWidget()
    {
        //SwitchLayout
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)nearSwitchLayout.getLayoutParams();
        // Heights scale a 90-unit design value by BaseApplication.heightRate and truncate to int;
        // for example, a rate of 1.5 gives 135 pixels for this row and 120 for the 80-unit prompt.
        params.height = (int)(BaseApplication.heightRate * 90);
        nearSwitchLayout.setLayoutParams(params);
        //OptionSettings_prompt
        params = (LinearLayout.LayoutParams)optionPromptTv.getLayoutParams();
        params.height = (int)(BaseApplication.heightRate * 80);
        optionPromptTv.setLayoutParams(params);
        //性别
        params = (LinearLayout.LayoutParams)genderLayout.getLayoutParams();
        params.height = (int)(BaseApplication.heightRate * 90);
        genderLayout.setLayoutParams(params);
        //等级
        params = (LinearLayout.LayoutParams)levelLayout.getLayoutParams();
        params.height = (int)(BaseApplication.heightRate * 90);
        levelLayout.setLayoutParams(params);
        //模式
        customViewLayoutParams(styleLayout,0,(int)(BaseApplication.heightRate * 90),new Pair<Boolean, Boolean>(false,true));

        //Button
        params = (LinearLayout.LayoutParams)commitBtn.getLayoutParams();
        // Side margins are 104 units scaled by widthRate and the top margin is 277 units scaled by
        // heightRate, while the bottom margin keeps the value from the layout file.
        params.setMargins((int)(BaseApplication.widthRate * 104),(int)(BaseApplication.heightRate * 277),
                (int)(BaseApplication.widthRate * 104), params.bottomMargin);
        commitBtn.setLayoutParams(params);
    }


    @Override
    public void onClick(View view) {
        Resources res = getResources() ;
        switch(view.getId())
        {
            case R.id.genderChooseLayout:
            {
                String[] groups = res.getStringArray(R.array.PKGenderSelect);
                SexOptionDialog genderOptionDialog = new SexOptionDialog(SetupNearWindow.this);
                genderOptionDialog.initUI("性别设置", groups, new SexOptionDialog.OnOptionFinishListener2() {
                    @Override
                    public void onOptionFinish(int offset, Object dis) {
                        // The chosen label is shown as is, and only the index decides what is
                        // posted.
                        genderTv.setText((String) dis);

                        //其余选项为不限性别
                        switch (offset)
                        {
                            // Index 0 posts sex "1" and index 1 posts "2"; any other index posts
                            // an empty string, which means no gender limit.
                            case 0 :
                                optionSex = "1";
                                break;
                            case 1 :
                                optionSex = "2";
                                break;
                            default:
                                optionSex = "";
                        }
                    }
                });
                genderOptionDialog.showDialog();
                break;
            }
            case R.id.levelChooseLayout:
            {
                String[] groups = res.getStringArray(R.array.PKLevelSelect);
                OptionDialog genderOptionDialog = new OptionDialog(SetupNearWindow.this);
                genderOptionDialog.initUI("等级设置", groups, new OptionDialog.OnOptionFinishListener() {
                    @Override
                    public void onOptionFinish(int offset, Object dis) {
                        // The grade id posted is the picked index as a string, so the order of
                        // PKLevelSelect has to match the server's grade ids; index 3, for example,
                        // posts gradeId "3".
                        levelTv.setText((String) dis);

                        //选项下标即等级Id
                        optionGradeId = String.valueOf(offset);
                    }
                });
                genderOptionDialog.showDialog();
                break;
            }
            case R.id.JoinStyleOptionLayout:
            {
                String[] groups = res.getStringArray(R.array.ShareLocalOptions);
                SexOptionDialog stylesOptionDialog = new SexOptionDialog(SetupNearWindow.this);
                // Index 1 is the share-to-group mode, which is refused with a toast unless
                // CompBeanParase.isMatchShareGroupModel accepts the launch game; on refusal the
                // label and optionMode keep their previous values. Any other index is stored
                // directly as optionMode.
                stylesOptionDialog.initUI("模式设置", groups, new SexOptionDialog.OnOptionFinishListener2() {
                    @Override
                    public void onOptionFinish(int offset, Object dis) {
                        //选择分享到组,检查该比赛是否支持分享到组
                        if(offset == 1 && !CompBeanParase.isMatchShareGroupModel(game))
                            toastMessage(getString(R.string.ShareInvalid));
                        else
                        {
                            styleTv.setText((String) dis);
                            optionMode = offset;
                        }
                    }
                });
                stylesOptionDialog.showDialog();
                break;
            }
            // Commit goes through publishShare in either launch mode, and optionStyle is not
            // posted.
            case R.id.nearSettingCommitBtn :
            {
                //分享附近
                if(SHARE_LOCAL.equals(optionStyle))
                    publishShare();
                //附近查询
                else
                    publishShare();

                break;
            }
        }
    }

    private void publishShare()
    {
        // The progress dialog stays up until the post's callback stops it; while the location
        // lookup runs, only the cancel listener can close it.
        startProGressDialog(getString(R.string.LoadingShareLocal),defaultCancelListener);
        //先定位获取经纬度,city_code
        BaseApplication.getInstance().locationNow(new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                // The location callback delivers latitude and longitude as Double in slots 0 and 1
                // and the city code as a String in slot 2; the casts throw if that shape differs.
                Map<String,String> postParams = new HashMap<>();
                postParams.put("latitude",String.valueOf((Double)objects[0]));
                postParams.put("longitude",String.valueOf((Double)objects[1]));
                postParams.put("cityCode",(String)objects[2]);

                //纳入服务器参数
                postParams.put("gameId",gameId);
                // The option fields are read when the location arrives, not when the button was
                // tapped, so a change made in between is what gets sent.
                postParams.put("enable",optionEnable);
                postParams.put("sex",optionSex);
                postParams.put("gradeId",optionGradeId);
                postParams.put("mode",String.valueOf(optionMode));

                //发起分享或启动分享功能
                WebInteractionController.getInstance().executePostWebTask("v1.0/pk/nearby/set", postParams, new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... objects) {
                        // The dialog is stopped before anything is examined, so it closes on every
                        // response path, including errors.
                        stopProgressDialog();

                        // Slot 0 is the transport code; any nonzero value is reported through
                        // handInternalError with an empty VolleyError, and slot 1 is only read
                        // when the code is 0.
                        int errCode = (int)objects[0];
                        if(errCode == 0)
                        {
                            String resultStr = (String)objects[1];
                            try {
                                JSONObject json = new JSONObject(resultStr);
                                WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(json,WebInteractionController.WebInteractionResult.class);

                                // Result code "0" is success: enable "0" shows the closed message,
                                // "1" shows the shared message, and the screen finishes in both
                                // cases.
                                if ("0".equals(result.getResultCode())) {
                                    if(("0").equals(optionEnable))
                                        Toast.makeText(SetupNearWindow.this,getString(R.string.ToastShareCloseLocalSuccess),Toast.LENGTH_SHORT).show();
                                    else if(("1").equals(optionEnable))
                                        Toast.makeText(SetupNearWindow.this,getString(R.string.ToastShareLocalSuccess),Toast.LENGTH_SHORT).show();

                                    finish();
                                } else {
                                    // Server-side failures are passed on with category 3 and the
                                    // raw result code, while the screen stays open for a retry.
                                    dealResultCode(3,result.getResultCode());
                                }
                            }catch (JSONException ex)
                            {
                                ex.printStackTrace();
                                // A response body that is not valid JSON is reported with category
                                // 2 and the exception text.
                                dealResultCode(2,ex.toString());
                            }
                        }else
                            handInternalError(new VolleyError());
                    }
                });
            }
        });
    }

    /**
     * 监听Actionbar系列点击事件,Home键的点击事件
     */
    @Override
    public void iconClickEvent() {
        // The home icon runs the base handling first and then closes this screen without
        // committing anything.
        super.iconClickEvent();

        finish();
    }
}
