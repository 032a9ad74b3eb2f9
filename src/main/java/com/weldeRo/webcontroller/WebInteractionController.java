/*
 * Sends HTTP requests to the configured API server through Volley and hands the results to caller
 * callbacks. Each execute method builds a URL, adds a userToken header, sets a retry policy and
 * puts the request on one shared queue. Responses are parsed into WebInteractionResult and passed
 * either to a Function as (status, payload) or to an OnResultListener chosen by result code.
 * uploadImage saves a bitmap to external storage, queues it for upload and collects the returned
 * image names per mark in shared maps. getInstance creates one instance lazily and reuses it, so
 * the maps, queue and progress dialog are shared by every caller.
 */
package com.weldeRo.webcontroller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HeaderImageLoader;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.ProGressDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.drateRen.application.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInteractionController extends BaseController {
    private static final String TAG = "WebInteractionController";

    /**
     * The methods that take req_type build a request only when req_type equals this value.
     */
    public interface REQUEST_TYPE {
        String JSONOBJECT_TYPE = "jsonobject_t";
    }

    private List<String> uploadResponseSet = new ArrayList<String>();
    /**
     * For each mark, the image names returned by finished uploads, in completion order. A failed
     * upload adds "", so the list length counts finished uploads, successful or not.
     */
    private Map<String,List<String>> uploadResponseMap = new HashMap<>();
    /**
     * Counts uploadImage calls per mark. Comparing it with the list size in uploadResponseMap
     * shows how many uploads for that mark are still outstanding.
     */
    private Map<String,Integer> uploadCounter = new HashMap<>();

    /**
     * A separate queue used by the execute methods. Image loading goes through the application's
     * queue instead.
     */
    private RequestQueue taskQueue = Volley.newRequestQueue(mContext);
    /**
     * Loads images through the application-wide queue, backed by the cache from DBConfiguration.
     */
    private HeaderImageLoader imageLoader = new HeaderImageLoader(BaseApplication.getInstance().getRequestQueue(),
            DBConfiguration.getInstance(mContext).getCache(mContext));

    /**
     * Result codes are strings compared with WebInteractionResult.getResultCode(). In the *2
     * methods, "0" leads to onSuccess and "303" leads to onNull.
     */
    public static final String RESULT_OK_CODE = "0";
    public static final String RESULT_NULL_CODE="303";

    public static final String RESULT_NOT_ALLOW_EXIT="308";

    public static final String RESULT_NOTIN_CODE="305";

    protected int singleUploadPictureTimeout;

    /**
     * Passed with every upload request added to the upload queue.
     */
    private Performer mUploadPerformer;
    private AlarmManager mAlarmManager;
    private PendingIntent mUploadTimeoutPendingIntent;
    protected UploadTimeoutAlarmReciver mUploadTimeoutAlarmReciver = new UploadTimeoutAlarmReciver();
    /**
     * Holds the dialog between startProGressDialog and stopProgressDialog; null means none is
     * held.
     */
    protected ProGressDialog proGressDialog = null;

    private WebInteractionController() {
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so the image loader
        // waits 10 s, then 20 s on its single retry.
        imageLoader.setRequestRetrypoliy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        mUploadPerformer = new UploadPerformer(mContext);
        // reserve four empty response slots
        for (int i = 0; i < 4; i++) {
            uploadResponseSet.add(null);
        }
    }

    /**
     * A dialog is built only when none is held, so hintStr and the cancel listener take effect
     * only on that first call. Later calls before stopProgressDialog show the same dialog again
     * with its original message and listener. The dialog is created with the application context,
     * not an activity.
     */
    public void startProGressDialog(String hintStr, DialogInterface.OnCancelListener onCanceListener) {
        if (proGressDialog == null) {
            proGressDialog = ProGressDialog.createDialog(BaseApplication.getInstance()
                    .getApplicationContext());
            proGressDialog.setMessage(hintStr);
            proGressDialog.setCancelable(true);
            proGressDialog.setOnCancelListener(onCanceListener);
        }
        proGressDialog.show();
    }

    /**
     * Dismisses the dialog if it is showing, then drops the reference so the next start builds a
     * new dialog with a new message. An exception is ignored; if dismiss throws, the field keeps
     * the old dialog.
     */
    public void stopProgressDialog() {
        try {
            if (proGressDialog != null) {
                if (proGressDialog.isShowing()) {
                    proGressDialog.dismiss();
                }
                proGressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    private static WebInteractionController instance;

    /**
     * Lazily creates the single instance on first call and returns the same object afterwards.
     */
    public static WebInteractionController getInstance() {
        if (null == instance) {
            instance = new WebInteractionController();
        }
        return instance;
    }

    /**
     * Saves the bitmap as a PNG on external storage and queues it for upload;
     * the resulting image name (or "" on failure) is collected under the given mark.
     */
    public void uploadImage(final Bitmap bitmap , final String mark) {

        // The counter goes up before the bitmap is written, so a call that fails to save the file
        // still counts but adds nothing to uploadResponseMap. Example: two calls for mark "a"
        // leave the count at 2.
        if(uploadCounter.containsKey(mark)){
            int counter = uploadCounter.get(mark);
            counter++;
            uploadCounter.put(mark, counter);
        }else{
            uploadCounter.put(mark, 1);
        }

        // The file name is the current time in milliseconds. Two calls in the same millisecond get
        // the same path, and the second write replaces the first file.
        String local = Environment
                .getExternalStorageDirectory()
                + "/"
                + (System.currentTimeMillis())
                + ".png";


        FileOutputStream fos = null;
        File localImage = new File(local);
        try {
            fos = new FileOutputStream(localImage);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        UploadRequire.CJsonListener cjsonListener = new UploadRequire.CJsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Keeps only the text after the last "/", so "/up/x.png" becomes "x.png". A
                    // path without "/" gives lastIndexOf -1, so the whole string is kept. If
                    // "imagepath" is missing, the JSONException skips the add, and this upload
                    // never appears in the list.
                    String result = object.getString("imagepath");
                    result = result.substring(result.lastIndexOf("/") + 1);
                    // The list for a mark is created on its first result and stored back after
                    // each add.
                    List<String> currentResponseSet = uploadResponseMap.get(mark);
                    if (null == currentResponseSet){
                        currentResponseSet = new ArrayList<>();
                    }
                    currentResponseSet.add(result);
                    uploadResponseMap.put(mark, currentResponseSet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                List<String> currentResponseSet = uploadResponseMap.get(mark);
                if (null == currentResponseSet){
                    currentResponseSet = new ArrayList<>();
                }
                // An empty name marks the failure while keeping the list length equal to the
                // number of finished uploads.
                currentResponseSet.add("");
                uploadResponseMap.put(mark, currentResponseSet);
            }
        };
        // Uploads the saved local file to BASE_UPLOAD_API. The file is not deleted here after the
        // upload.
        UploadRequire require = new UploadRequire(DBConfiguration.BASE_UPLOAD_API,
                local, cjsonListener);
        DBConfiguration
                .getInstance(mContext)
                .getUploadQueue(mContext)
                .add(require, mUploadPerformer);

    }

    /**
     * 测试web接口，封装成方法，传入url拼接字串为apiUrl+"?"+getParamString，
     * getUrlFromAction方法表示只传入需要拼接的字符串，而不包括返回的action， getParamString就是get请求的参数。
     *
     * @param action
     * @param function
     */
    public Request<?> executeWebTask(final String action, Map<String, String> getParams,
            JSONObject postParams, String req_type, final Function function) {
        // The URL comes from getUrlFromAction. Volley's JsonObjectRequest sends GET when
        // postParams is null and POST with the JSON body otherwise.
        Request<?> request = null;
        String url = getUrlFromAction(action, getParams);
        if (REQUEST_TYPE.JSONOBJECT_TYPE.equals(req_type)) {
            request = new JsonObjectRequest(
                    url,
                    postParams,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject object) {
                                    Log.d(TAG, action + " : " + object.toString());
                                    try {
                                        // The response must contain a "resultBody" object.
                                        // JsonUtil maps the whole response onto
                                        // WebInteractionResult, and the body is then attached
                                        // separately. A missing body or bad JSON reports
                                        // callback(1, new VolleyError()), the same status as a
                                        // network error.
                                        JSONObject body = object.getJSONObject("resultBody");
                                        Log.d(TAG, "body : " + body.toString());
                                        WebInteractionResult result = (WebInteractionResult) JsonUtil
                                                .jsonToObject(object, WebInteractionResult.class);
                                        result.setResultBody(body);
                                        function.callback(0, result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        function.callback(1, new VolleyError());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    function.callback(1, error);
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The super headers are discarded; only userToken from the application
                            // is sent.
                            super.getHeaders();
                            Map<String, String> header = new HashMap<>();
                            header.put("userToken", BaseApplication.getInstance().userToken);
                            return header;
                        }
            };
        }
        // A 6 s timeout with one retry. Backoff 1.0 gives 6000 + 6000 × 1.0 = 12000 ms for the
        // retry, so the error listener can fire after about 18 s.
        request.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 1, 1.0f));
        taskQueue.add(request);
        return request;
    }

    /**
     * Parses the response like executeWebTask, then dispatches on the result code instead of
     * passing the raw result. Error codes for the listener: 1 for a network error, 2 for bad JSON,
     * 3 for any other result code (the message is that code), and 4 for "303".
     */
    public Request<?> executeWebTask2(final String action, Map<String, String> getParams, JSONObject postParams ,String req_type ,final Class<?> aim ,final OnResultListener onResultListener){
           Request<?> request = null;
           String url = getUrlFromAction(action, getParams);
           if(REQUEST_TYPE.JSONOBJECT_TYPE.equals(req_type)){
               request = new JsonObjectRequest(
                       url,
                       postParams,
                       new Response.Listener<JSONObject>() {
                           @Override
                           public void onResponse(JSONObject object) {
                               Log.d(TAG, action + " : " + object.toString());
                               try {
                                   JSONObject body = object.getJSONObject("resultBody");
                                   Log.d(TAG, "body : " + body.toString());
                                   WebInteractionResult result = (WebInteractionResult) JsonUtil
                                           .jsonToObject(object, WebInteractionResult.class);
                                   result.setResultBody(body);
                                   // A null result code matches neither constant and ends in
                                   // onFaile(3, null).
                                   if(RESULT_OK_CODE.equals(result.getResultCode())){
                                       Object resultEntity = null;
                                       // When aim is null the body is not mapped, and onSuccess
                                       // gets null as its entity.
                                       if(null == aim){
                                           resultEntity = null;
                                           onResultListener.onSuccess(result, resultEntity);
                                       }else{
                                           resultEntity = JsonUtil.jsonToObject(body, aim);
                                           onResultListener.onSuccess(result, resultEntity);
                                       }
                                   }else if(RESULT_NULL_CODE.equals(result.getResultCode())){
                                       onResultListener.onNull(4, RESULT_NULL_CODE);
                                   }else{
                                       onResultListener.onFaile(3, result.getResultCode());
                                   }
                               } catch (JSONException e) {
                                   e.printStackTrace();
                                   onResultListener.onFaile(2,e.toString());
                               }
                           }
                       },
                       new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {
                               onResultListener.onFaile(1, error.toString());
                           }
                       }){
                   @Override
                   public Map<String, String> getHeaders() throws AuthFailureError {
                       super.getHeaders();
                       Map<String, String> header = new HashMap<>();
                       header.put("userToken", BaseApplication.getInstance().userToken);
                       return header;
                   }
               };
           }
           request.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 1, 1.0f));
           taskQueue.add(request);
        return  request;
    }




    /**
     * 封装后的web请求，可以传入请求action，请求返回后的调用接口等。
     * @param action
     * @param params
     * @param function
     */
    public Request<?> executePostWebTask(final String action, final Map<String, String> params, final Function function) {
        // Sends a form POST. The success callback receives the raw response string unparsed, with
        // status 0.
        String url = getUrlFromAction(action, null);
        Request<?> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String result) {
                        function.callback(0, result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        function.callback(1, volleyError);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the body. A null or empty map sends no body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                super.getHeaders();
                Map<String, String> header = new HashMap<String, String>();
                header.put("userToken", BaseApplication.getInstance().userToken);
                // Unlike the JSON requests, form posts also send the push client id as deviceTag.
                header.put("deviceTag", DBConfiguration.PUSH_CLIENT_ID);
                return header;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 1, 1.0f));
        taskQueue.add(request);
        return request;
    }

    /**
     * Form POST whose string response is parsed twice: once as a JSONObject to take "resultBody",
     * and once by JsonUtil into WebInteractionResult.
     */
    public Request<?> executePostWebTask2(String action , final Map<String,String> params
            ,final Class aim, final OnResultListener onResultListener){
        String url = getUrlFromAction(action, null);
        Request<?> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {

                        Log.v(TAG, s);
                        JSONObject tJsonObject;
                        try {
                            tJsonObject = new JSONObject(s);
                            WebInteractionResult webResult = (WebInteractionResult) JsonUtil.jsonToObject(s, WebInteractionResult.class);
                            webResult.setResultBody(tJsonObject.getJSONObject("resultBody"));
                            // "511" is treated as success here just like "0"; executeWebTask2 does
                            // not do this.
                            if(webResult.getResultCode().equals(RESULT_OK_CODE) ||webResult.getResultCode().equals("511")){
                                if (null == aim) {
                                    onResultListener.onSuccess(webResult, null);
                                }else{
                                    Object entity = JsonUtil.jsonToObject(webResult.getResultBody(),aim);
                                    onResultListener.onSuccess(webResult, entity);
                                }
                            }else if(RESULT_NULL_CODE.equals(webResult.getResultCode())){
                                onResultListener.onNull(4, RESULT_NULL_CODE);
                            }else{
                                onResultListener.onFaile(3,webResult.getResultCode());
                            }
                        } catch (JSONException e) {
                            onResultListener.onFaile(2,e.toString());
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onResultListener.onFaile(1, volleyError.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                super.getHeaders();
                Map<String, String> header = new HashMap<String, String>();
                header.put("userToken", BaseApplication.getInstance().userToken);
                header.put("deviceTag", DBConfiguration.PUSH_CLIENT_ID);
                return header;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(6 * 1000, 1, 1.0f));
        taskQueue.add(request);
    return  request;
    }


    /**
     * GET request against a full base URL; the response body is decoded as gb2312.
     */
    public void executeWebTask(String action, final Map<String, String> getParams,
            String req_type, final Function function) {
        // A null action returns without sending anything and without calling back.
        if (action == null) {
            return;
        }
        Request<?> request = null;
        // Builds the query on the given full URL instead of apiServer. Example: {a=1, b=x y} gives
        // "action?a=1&b=x%20y", and an empty map leaves a trailing "?".
        String url = action + "?";
        Set<String> keySet = getParams.keySet();
        int size = 0;
        for (String key : keySet) {
            url += key + "=" + Uri.encode(getParams.get(key));
            size++;
            // Breaking after the last key keeps a "&" from being appended at the end.
            if (size == keySet.size()) {
                break;
            }
            url += "&";
        }
        if (REQUEST_TYPE.JSONOBJECT_TYPE.equals(req_type)) {
            // A null body makes this a GET. On error the callback receives error.toString(), not
            // the VolleyError itself as in the other methods.
            request = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject s) {
                            function.callback(0, s);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            function.callback(1, error.toString());
                        }
                    }) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Decodes the body as gb2312 whatever charset the headers declare. A
                        // decoding or JSON failure becomes a ParseError and reaches the error
                        // listener as status 1.
                        String jsonString = new String(response.data, "gb2312");

                        return Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
            };
        }
        // 20 s timeout with one retry at 40 s, since backoff 1.0 adds the current timeout again.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        taskQueue.add(request);
    }

    public String getUrlFromAction(String action, Map<String, String> getParams) {
        String url;
        // custom-server address, overridden by apiServer below
        url = "http://" + DBConfiguration.webCustomServer + ":" + DBConfiguration.webCustomPost + "/baoyu/"+ action;
        // Example: apiServer "S/" with action "a" and params {k=v} gives "S/a?k=v" (values URL-encoded).
        url = DBConfiguration.apiServer + action;
        // With null params no "?" is added. With an empty map the URL ends in "?".
        if (null != getParams) {
            url += "?";
            Set<String> keySet = getParams.keySet();
            int size = 0;
            for (String key : keySet) {
                // Only values are URL-encoded; keys are used as given. Parameter order follows the
                // map's iteration order.
                url += key + "=" + Uri.encode(getParams.get(key));
                size++;
                // Stops after the last key so the query has no trailing "&".
                if (size == keySet.size()) {

                    break;
                }
                url += "&";
            }
        }
        return url;
    }

    /**
     * Loads an avatar and shows it in the view tagged with the url inside parent_view.
     */
    public void loadImage(final View parent_view, final String url, final int position, final Function function, final Function callBack) {
        // A null or empty url returns with no callback.
        if (TextUtils.isEmpty(url)) return;

        // Drops the first character of url, so "/a.png" is loaded from AVATAR_URL_BASE + "a.png".
        String purl = DBConfiguration.AVATAR_URL_BASE + url.substring(1);
        loadImgae(purl, new Function() {
            @Override
            public void callback(Object... objects) {
                int err_code = (Integer) objects[0];
                if (err_code == 0) {
                    // The view is found by the original url as its tag, not by the full purl.
                    // callBack receives (position, bitmap) only when that view still exists; load
                    // failures are silently dropped.
                    ImageView imgview = (ImageView) parent_view.findViewWithTag(url);

                    if (imgview != null) {
                        imgview.setImageBitmap((Bitmap)objects[1]);
                        Bitmap bp = (Bitmap)objects[1];
                        callBack.callback(position,bp);
                    }
                }
            }
        });
    }

    /**
     * Shows an image in imageView, scaled to the requested size. A null Url sets the default
     * picture as the background, not the image. No userToken header is sent on this path.
     */
    public void loadImage(final String Url, final ImageView imageView, int requestWidth,
            int requestHeight) {
        if (null == Url) {
            imageView.setBackgroundResource(R.drawable.ic_default_picture);
        } else {
            ImageLoader.ImageListener imagelistener = new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    imageView.setImageResource(R.drawable.ic_default_picture);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader first calls onResponse with a null bitmap when the
                    // image is not cached. The default picture shows until the real bitmap arrives
                    // in a second call.
                    if (null != response.getBitmap()) {
                        Bitmap originalBm = response.getBitmap();

                        imageView.setImageBitmap(originalBm);
                    } else {
                        imageView.setImageResource(R.drawable.ic_default_picture);
                    }
                }
            };
            imageLoader.get(Url, imagelistener, requestWidth, requestHeight);
        }
    }

    /**
     * Reports (0, bitmap) or (1, message) to function. Images are requested at 220×220 with the
     * userToken header.
     */
    public void loadImgae(final String Url, final Function function) {
        if (null == Url) {
            function.callback(1, "null url");
        } else {
            ImageLoader.ImageListener imagelistener = new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    function.callback(1, error.toString());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // On a cache miss, Volley's immediate first response has no bitmap, so callers
                    // can get (1, "") before a later (0, bitmap) for the same request.
                    if (null != response.getBitmap()) {
                        Bitmap originalBm = response.getBitmap();

                        function.callback(0, originalBm);
                    } else {
                        function.callback(1, "");
                    }
                }
            };
            Map<String, String> headers = new HashMap<>();
            headers.put("userToken", BaseApplication.getInstance().userToken);
            imageLoader.get(Url, imagelistener, headers, 220, 220);
        }
    }




    /**
     * Schedules mUploadTimeoutPendingIntent for wait_time ms from now on the wall clock, waking
     * the device. Calling again with the same PendingIntent replaces the earlier alarm.
     */
    protected void registerUploadTimeout(long wait_time) {
        mAlarmManager = (AlarmManager) BaseApplication.getInstance()
                .getSystemService(
                        BaseApplication.getInstance().ALARM_SERVICE);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + wait_time, mUploadTimeoutPendingIntent);
    }

    /**
     * mAlarmManager is assigned only in registerUploadTimeout, so this must follow a register
     * call. wait_time is not used.
     */
    protected void unregisterUploadTimeout(long wait_time) {
        mAlarmManager.cancel(mUploadTimeoutPendingIntent);
    }

    class UploadTimeoutAlarmReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * JsonUtil fills resultCode and resultMsg from the top-level response. resultBody is then set
     * separately from the "resultBody" object.
     */
    public class WebInteractionResult
    {
        private String resultCode;
        private String resultMsg;
        private JSONObject resultBody;

        public WebInteractionResult() {
        }


        public WebInteractionResult(String resultCode,String resultMsg,JSONObject resultBody){
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
            this.resultBody = resultBody;
        }

        public String getResultCode(){
            return resultCode;
        }
        public String getResultMsg(){
            return resultMsg;
        }
        public JSONObject getResultBody(){
            return resultBody;
        }
        public void setResultBody(JSONObject object){
            this.resultBody = object;
        }
    }

    /**
     * In this class objects[0] is always an Integer, 0 for success and 1 for failure. loadImage
     * casts it straight to Integer.
     */
    public interface Function {
        /**
         * WebInteractionController执行callback的方法，并传入相应的参数。
         * object[0]表示操作的错误状态，object[1..n]表示操作，操作失败，object[1]表示错误信息,操作成功，object[n]表示返回的执行结果
         */
        public void callback(Object... objects);
    }

    public abstract static class Function2 {
        public String action = null;
        public abstract void callback(Object... objects);
    }

    /**
     * errorCode values come from the *2 methods. onNull is called only for result code "303", with
     * that code as the message.
     */
    public interface OnResultListener{
        void onSuccess(WebInteractionResult result, Object object);
        void onFaile(int errorCode, String errorMsg);
        void onNull(int errorCode, String errorMsg);
    }
}
