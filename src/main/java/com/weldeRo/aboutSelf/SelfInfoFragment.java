/*
 * Shows the user's own profile (nickname, contact, gender and avatar) and lets the user edit it
 * and post it back to the server. onCreateView builds the views and calls getSelfInfo, which fills
 * them from the static DBConfiguration.selfInfo cache or first fetches that cache from the server.
 * The commit button switches between a read-only mode and an edit mode. In edit mode the avatar
 * opens an action sheet that leads to the camera or an image picker; both feed a crop step whose
 * bitmap is kept in avatarBm. Saving sends the fields and any new avatar, then returns to read
 * mode on success.
 */
package com.weldeRo.aboutSelf;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldeRo.Libmodel.UserInfoModel;
import com.weldeRo.Libtoolbox.ActionSheet;
import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.home.HomePageWindow;
import com.weldeRo.toolBox.imageloader.ImageLoaderActivity;
import com.weldeRo.toolBox.imageloader.ImageSelector;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoFragment extends ModuleFragment implements
        View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Root view inflated in onCreateView; every later findViewById and layout change goes through
     * it, so it must be set before layoutWidget or getSelfInfo runs.
     */
    private View mainFace;
    /**
     * Only READ_MODE and EDIT_MODE are ever assigned. The mode decides whether an avatar tap opens
     * the action sheet and whether the commit button unlocks the form or submits it.
     */
    private int currentMode = READ_MODE;
    private static final int READ_MODE = 2;
    private static final int EDIT_MODE = 1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the three
     * must stay distinct from each other.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int LOCAL_SELECT = 2;
    private static final int PHONT_CUT = 3;

    private RadioGroup radioGroup;
    private RadioButton maleRb;
    private RadioButton femaleRb;
    /**
     * Stays null until a crop result arrives in setPicToView; editSelfInfo sends an encodeImage
     * field only when it is non-null.
     */
    private Bitmap avatarBm = null;
    /**
     * Holds "1" for male and "2" for female, as set by the radio listener and fillSelfInfo. The
     * initial "3" means neither is set, and that value is sent unchanged if the user never picks
     * one.
     */
    private String sex = "3";
    private IndexImageView topIv;
    private EditText nickNameInputEt;
    private EditText contactInputEt;
    private Button commitBtn;
    /**
     * Camera output file path recorded by takePhoto and added to ImageSelector.drr when the
     * TAKE_PICTURE result comes back.
     */
    private String path;

    @Override
    public String getTheme() {
        return getString(R.string.SelfActionTitleLevel);
    }

    @Override
    public void onModuleStart() {
    }

    @Override
    public View getMainFace() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup parent, @Nullable Bundle backStatus) {
        // Inflated without a parent, so the root gets no layout params from a container; the lint
        // warning for that is suppressed above.
        mainFace = inflater.inflate(R.layout.fragment_self_info, null);
        // The action bar is hidden while this fragment is shown; onPause hands it back through the
        // host activity.
        mAttachActivity.getActionBar().hide();

        nickNameInputEt = (EditText) mainFace.findViewById(R.id.nicknameInput_et);
        // Both text fields start disabled and are enabled only when the commit button switches to
        // edit mode.
        nickNameInputEt.setEnabled(false);

        topIv = (IndexImageView) mainFace.findViewById(R.id.ic_iv);
        topIv.setImageResource(R.drawable.ic_mainpage_self);

        topIv.setOnClickListener(this);

        contactInputEt = (EditText) mainFace.findViewById(R.id.contactInput_et);
        contactInputEt.setEnabled(false);

        commitBtn = (Button) mainFace.findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
        commitBtn.setText(getString(R.string.SelfInfoEdit));

        radioGroup = (RadioGroup) mainFace.findViewById(R.id.genderChoose_rg);
        maleRb = (RadioButton) mainFace.findViewById(R.id.radioMale);
        femaleRb = (RadioButton) mainFace.findViewById(R.id.radioFemale);
        // Only a newly checked male or female button updates sex; no branch resets it, so sex
        // keeps its last value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.radioMale == checkedId) {
                    if (maleRb.isChecked()) {
                        sex = "1";
                    }
                } else if (R.id.radioFemale == checkedId) {
                    if (femaleRb.isChecked()) {
                        sex = "2";
                    }
                }
            }
        });

        // Passes the loading, failure and content views to setViews, in that order, before any
        // loading or failure face is shown.
        this.setViews(mainFace.findViewById(R.id.getNearLoadingLayout),
                mainFace.findViewById(R.id.getNearFailLayout),
                mainFace.findViewById(R.id.selfInfoMainface));

        layoutWidget();

        // getSelfInfo may finish asynchronously, so the views can still be empty when this method
        // returns.
        getSelfInfo();
        currentMode = READ_MODE;

        return mainFace;
    }

    private void layoutWidget() {
        RelativeLayout topLayout = (RelativeLayout) mainFace.findViewById(R.id.topBlock_layout);
        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        // Scales design sizes by the application's screen ratios. For example, with heightRate 1.5
        // the top block becomes (int)(286 * 1.5) = 429 px, and with widthRate 0.75 the button
        // becomes (int)(436 * 0.75) = 327 px wide.
        topLp.height = (int) (286 * BaseApplication.heightRate);
        topLayout.setLayoutParams(topLp);

        LinearLayout.LayoutParams comLp = (LinearLayout.LayoutParams) commitBtn.getLayoutParams();
        comLp.setMargins(comLp.leftMargin, (int) (158 * BaseApplication.heightRate), comLp.rightMargin, comLp.bottomMargin);
        comLp.width = (int) (436 * BaseApplication.widthRate);
        commitBtn.setLayoutParams(comLp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_iv:
                // Avatar taps are ignored in read mode, so the photo can be changed only while
                // editing.
                if (currentMode != READ_MODE) {
                    showActionSheet();
                }
                break;
            case R.id.commit_btn:
                if (currentMode == READ_MODE) {
                    commitBtn
                            .setText(this.getString(R.string.SelfInfoFinished));
                    nickNameInputEt.setEnabled(true);
                    contactInputEt.setEnabled(true);
                    currentMode = EDIT_MODE;
                    // Gender radios are unlocked only when no gender is stored yet.
                    // changeCurrentMode disables them again, so once a gender is saved it can't be
                    // changed here.
                    if (!"1".equals(sex) && !"2".equals(sex)) {
                        maleRb.setEnabled(true);
                        femaleRb.setEnabled(true);
                    }
                } else {
                    // In edit mode the same button submits. The mode stays EDIT_MODE until the
                    // server confirms the change, so a failed save can be retried.
                    editSelfInfo();
                }
                break;
        }
    }

    public void showActionSheet() {
        // Requires the host to be an ActionBarActivity for the cast. This fragment is the
        // listener, so a choice arrives in onOtherButtonClick with index 0 or 1.
        ActionSheet.createBuilder(mAttachActivity,
                ((ActionBarActivity) mAttachActivity)
                        .getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "从相册中选取").setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    /**
     * Compresses to JPEG at quality 40 and returns the bytes as Base64. With DEFAULT flags,
     * Android's encoder inserts line breaks into the output.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);// 参数100表示不压缩
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private void editSelfInfo() {
        ((UnifiedStyleActivity) mAttachActivity).startProGressDialog(
                this.getString(R.string.SelfInfoModifying),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog aborts the pending request.
                        // currentRequest is assigned further down in this method, before any
                        // cancel can reach the dialog.
                        currentRequest.cancel();
                    }
                });

        Map<String, String> pmap = new HashMap<String, String>();
        pmap.put("nickName", nickNameInputEt.getEditableText().toString());
        pmap.put("contactPhoneName", contactInputEt.getText().toString());

        // The avatar is sent only when a new one was cropped in this fragment; otherwise the
        // server receives no image field.
        if (avatarBm != null) {

            String bitmapbyte = Bitmap2StrByBase64(avatarBm);
            pmap.put(
                    "encodeImage",
                    bitmapbyte);

        }
        pmap.put("sex", sex);

        currentRequest = WebInteractionController.getInstance()
                .executePostWebTask("v1.0/user/edit", pmap,
                        new WebInteractionController.Function() {
                            @Override
                            public void callback(Object... objects) {
                                // objects[0] is the transport error code, and 0 means a response
                                // arrived. The dialog is closed before any branch runs, so it
                                // closes on both success and failure.
                                int errCode = (Integer) objects[0];
                                ((UnifiedStyleActivity) mAttachActivity).stopProgressDialog();
                                if (errCode == 0) {
                                    // For this POST the payload in objects[1] is the raw response
                                    // string, so it is parsed into JSON and then mapped onto
                                    // WebInteractionResult here.
                                    String resultStr = (String) objects[1];
                                    try {
                                        JSONObject resultJson = new JSONObject(resultStr);
                                        WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) JsonUtil
                                                .jsonToObject(resultJson,
                                                        WebInteractionController.WebInteractionResult.class);
                                        if ("0".equals(result.getResultCode())) {
                                            // modify success
                                            Toast.makeText(
                                                    mAttachActivity,
                                                    SelfInfoFragment.this
                                                            .getString(R.string.SelfInfoEditSuccess),
                                                    Toast.LENGTH_SHORT).show();
                                            changeCurrentMode(READ_MODE);
                                            HomePageWindow.getSelfInfo(null);
                                            // Returning here is what keeps the failure toast below
                                            // from showing after a success. The refresh through
                                            // HomePageWindow.getSelfInfo(null) runs only on
                                            // success.
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached on a transport error, a non-"0" result code or malformed
                                // JSON. Each case shows the same failure toast and leaves the form
                                // in edit mode.
                                Toast.makeText(
                                        mAttachActivity,
                                        SelfInfoFragment.this
                                                .getString(R.string.SelfInfoModifyFail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Only READ_MODE has a branch: it locks the inputs and radios and restores the edit label. Any
     * other mode just updates currentMode.
     */
    private void changeCurrentMode(int mode) {
        currentMode = mode;
        switch (mode) {
            case READ_MODE:
                contactInputEt.setEnabled(false);
                nickNameInputEt.setEnabled(false);
                maleRb.setEnabled(false);
                femaleRb.setEnabled(false);
                commitBtn.setText(this.getString(R.string.SelfInfoEdit));
                break;
        }
    }

    /**
     * Requires DBConfiguration.selfInfo to be non-null; both callers ensure this before calling.
     */
    private void fillSelfInfo() {
        UserInfoModel info = DBConfiguration.selfInfo;
        nickNameInputEt.setText(info.getNickName());
        contactInputEt.setText(info.getContactPhoneName());
        sex = info.getSex();
        // The avatar URL is stored as the image view's tag before the load starts.
        topIv.setTag(DBConfiguration.selfInfo.getAvatarUrl());
        loadUserAvatar(DBConfiguration.selfInfo.getAvatarUrl(), topIv);

        // A sex value other than "1" or "2" leaves both radios unchecked.
        if ("1".equals(sex)) {
            maleRb.setChecked(true);
        } else if ("2".equals(sex)) {
            femaleRb.setChecked(true);
        }
    }

    private void getSelfInfo() {

        // A cached profile skips the network entirely, so data already in DBConfiguration.selfInfo
        // is shown without a refresh.
        if (DBConfiguration.selfInfo != null) {
            fillSelfInfo();
        } else {
            this.showLoadingFace(this
                    .getString(R.string.SelfLoadingSelfInfo));
            WebInteractionController.getInstance()
                    .executeWebTask("v1.0/user/info", null, null,
                            "jsonobject_t",
                            new WebInteractionController.Function() {
                                @Override
                                public void callback(Object... objects) {
                                    int errCode = (Integer) objects[0];
                                    if (errCode == 0) {
                                        // Unlike the edit call, this request passes the
                                        // "jsonobject_t" type, and objects[1] arrives here already
                                        // as a WebInteractionResult.
                                        WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) objects[1];
                                        if ("0".equals(result
                                                .getResultCode())) {
                                            JSONObject body = result
                                                    .getResultBody();
                                            try {
                                                // The parsed profile is stored in the shared static
                                                // cache, so later visits take the cached branch
                                                // above.
                                                DBConfiguration.selfInfo = (UserInfoModel) JsonUtil
                                                        .jsonToObject(body,
                                                                UserInfoModel.class);
                                                fillSelfInfo();
                                                showNormalFace();
                                            } catch (JSONException e) {
                                                // All three failure paths show the same failure
                                                // face. Its click listener calls getSelfInfo again,
                                                // so tapping retries the fetch.
                                                showLoadFailFace(
                                                        SelfInfoFragment.this.screenClickListener,
                                                        1,
                                                        getString(R.string.SelfLoadingFailDefaultInfo));
                                                e.printStackTrace();
                                            }
                                        } else {
                                            showLoadFailFace(
                                                    SelfInfoFragment.this.screenClickListener,
                                                    1,
                                                    getString(R.string.SelfLoadingFailDefaultInfo));
                                        }
                                    } else {
                                        showLoadFailFace(
                                                SelfInfoFragment.this.screenClickListener,
                                                1,
                                                getString(R.string.SelfLoadingFailDefaultInfo));
                                    }
                                }
                            });
        }

    }

    /**
     * Retry handler for the failure face; it reruns the whole load, including the cache check.
     */
    View.OnClickListener screenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getSelfInfo();
        }
    };

    public void takePhoto() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes a full-size image to portrait.jpg at the root of external storage. The
        // TAKE_PICTURE branch rebuilds this same path to start cropping.
        File file = new File(Environment.getExternalStorageDirectory(),
                "portrait.jpg");
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    public void startPhotoZoom(Uri uri) {
        // Launches the system crop action for a square crop (1:1) of 150 x 150.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data asks for the cropped bitmap in the result extras under "data", which is the
        // key setPicToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHONT_CUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case TAKE_PICTURE:
                // -1 is Activity.RESULT_OK. The photo path is added to the shared
                // ImageSelector.drr list only while it holds fewer than 9 entries.
                if (resultCode == -1) {
                    if (ImageSelector.drr.size() < 9 && resultCode == -1) {
                        ImageSelector.drr.add(path);
                    }
                    File temp = new File(Environment
                            .getExternalStorageDirectory()
                            + "/portrait.jpg");
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case LOCAL_SELECT:
                // Only a result code of 102 from the picker is handled; any other code ignores the
                // result.
                if (102 == resultCode) {
                    if (data == null) {
                        // A 102 result without an Intent throws and crashes rather than being
                        // skipped.
                        throw new RuntimeException("回值错误");
                    }
                    ArrayList<String> sels = data
                            .getStringArrayListExtra("data");
                    for (String item : sels) {
                        ImageSelector.drr.add(item);
                    }
                    // Every selected path is added to ImageSelector.drr, but cropping starts only
                    // when exactly one image was chosen; the picker is launched with a limit of 1.
                    if (sels.size() == 1) {
                        File emap = new File(sels.get(0));
                        startPhotoZoom(Uri.fromFile(emap));
                    }

                }
                break;
            case PHONT_CUT:
                // The result code is not checked here; only a non-null Intent leads on to
                // setPicToView.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
    }

    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {

            // The cropped bitmap becomes both the preview and the avatar sent on the next save;
            // without a "data" extra, photo is null and both are cleared.
            Bitmap photo = extras.getParcelable("data");
            avatarBm = photo;
            topIv.setImageBitmap(photo);

        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into a byte array; an IOException on flush or
     * close is only logged.
     */
    public byte[] getBitmapByte(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public void onPause() {
        // Casts the host to SelfWindow to restore its main action bar, so this fragment must be
        // hosted by a SelfWindow.
        super.onPause();
        ((SelfWindow) mAttachActivity).setMainActionbar();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is the first extra action-sheet button and opens the camera; index 1 opens
        // ImageLoaderActivity to pick a local image.
        switch (index) {
            case 0: {
                //拍照上传
                takePhoto();
            }
            break;
            case 1: {
                //图片选择器
                Intent intent = new Intent(mAttachActivity,
                        ImageLoaderActivity.class);
                // The limit extra is passed as the string "1", so the picker allows a single
                // image, which matches the one-image crop path in onActivityResult.
                intent.putExtra("limit",
                        String.valueOf(Integer.valueOf("1")));
                startActivityForResult(intent, LOCAL_SELECT);
                break;
            }
        }
    }

}
