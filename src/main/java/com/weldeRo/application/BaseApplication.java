/*
 * Application object that creates process-wide services once in onCreate: a Volley request queue,
 * the crash handler, a Baidu LocationClient and the push SDK. It also offers one-shot location
 * lookups. locationNow registers a fresh MyLocationListener, applies the client options and starts
 * the client; the first fix goes to the caller's callback, and the listener then stops the client.
 * The static getInstance gives other classes the running instance, and it returns null until
 * onCreate has run.
 */
package com.weldeRo.application;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.weldeRo.webcontroller.WebInteractionController;

import java.util.Map;

public class BaseApplication extends Application {
	/**
	 * Set only in onCreate, so it stays null before the framework creates the application.
	 */
	private static BaseApplication instance;
	public static float heightRate;
	public static float widthRate;
	public static Map<String, Long> map;
	public String userToken;
	private RequestQueue requestQueue;

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public MyLocationListener2 listener2;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The singleton is assigned first so code reached from the later setup steps can already
		// call getInstance.
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		CrashHandler crashHandler= CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		/***定位***/
		mLocationClient= new LocationClient(getApplicationContext());
		PushManager.getInstance().initialize(getApplicationContext());
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
	
	/**** 定位 ****/

	MyLocationListener normalListener;
	MyLocationListener specificListener;
	/**
	 * One-shot location listener with two optional callbacks. The plain callback gets latitude,
	 * longitude and city code, and the specific callback gets an address string. Each callback
	 * fires at most once, because it is set to null after it runs.
	 */
	public class MyLocationListener implements BDLocationListener {
		private WebInteractionController.Function callback;
		private WebInteractionController.Function specificCallback;
		public MyLocationListener(WebInteractionController.Function function, WebInteractionController.Function sFunction){
			this.callback = function;
			this.specificCallback = sFunction;
		}

		public void cancelNormalListener(){
			this.callback = null;
		}
		public void cancelSpecificListener(){
			this.specificCallback = null;
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
				// The buffer only ever holds "time : ", so that is all the two log calls at the
				// end print.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				if(callback != null){
					callback.callback(location.getLatitude(), location.getLongitude(), location.getCityCode());
					callback = null;
				}
				if(specificCallback != null){
					// 省、市、街道都有时直接拼接，否则只拼接已获取到的部分
					if(!(location.getProvince() == null || location.getCity() == null || location.getStreet() == null)) {
						specificCallback.callback(location.getProvince()+location.getCity()+location.getStreet());
					} else {
						String result = "";
						result += location.getProvince() == null ? "" : location.getProvince();
						result += location.getCity() == null ? "" : location.getCity();
						result += location.getStreet() == null ? "" : location.getStreet();
						specificCallback.callback(result);
					}
					specificCallback = null;
				}
				// Stopping the client after the first fix turns the 1000 ms repeating scan into a
				// single lookup for each call to locationNow.
				mLocationClient.stop();
				logMsg(sb.toString());
				Log.i("BaiduLocationApiDem", sb.toString());
		}
	}
	/**
	 * Fixes mode and coordinate type for every request built by InitLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;//LocationMode	定位模式	枚举变量	Hight_Accuracy, Battery_Saving, Device_Sensors	Hight_Accuracy:高精度
//Battery_Saving:仅网络
//Device_Sensors：仅GPS
	private String tempcoor="gcj02";//String	定位结果坐标类型	String	gcj02:国测局经纬度坐标系,bd09ll:百度经纬度坐标系,bd09:百度墨卡托坐标系
	/**
	 * Only one normal listener is registered at a time: the previous one is unregistered before it
	 * is replaced. InitLocation runs before start so the new options apply to this request.
	 */
	public void locationNow(WebInteractionController.Function callback){
		if(normalListener != null){
			mLocationClient.unRegisterLocationListener(normalListener);
		}
		normalListener = new MyLocationListener(callback, null);
		mLocationClient.registerLocationListener( normalListener);    //注册监听函数
		InitLocation();
		mLocationClient.start();
	}

	/**
	 * Only clears the callback; the listener stays registered, so a later fix still stops the
	 * client but delivers nothing.
	 */
	public void cancelLocationListener(){
		if(normalListener != null){
			normalListener.cancelNormalListener();
		}
	}

	public void cancelSpecificLocationListener(){

	}

	public void logMsg(String str) {
		Log.v("logMsg", str);
	}

	/**
	 * Builds the options anew on each call. The parse of the constant text always gives 1000, so
	 * the catch never changes span. Address data is switched on so that province, city and street
	 * are filled in for MyLocationListener.
	 */
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//返回的定位结果坐标类型
		int span=1000;

		try {
			span = Integer.valueOf("1000");
		} catch (Exception e) {
		}
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

    /**
     * Listener that logs every field of a fix, plus GPS or network details depending on the fix
     * type, and stops the client.
     */
    public class MyLocationListener2 implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
			sb.append("\ncityCode : " + location.getCityCode());
			sb.append("\nprovince : " + location.getProvince());
			sb.append("\ncity : " + location.getCity());
			sb.append("\nstreet : " + location.getStreet());
			sb.append("\nDistrict : " + location.getDistrict());
			sb.append("\nstreetNum : " + location.getStreetNumber());
            // The client is stopped before the type-specific fields are added, so this fix is the
            // last one from the current start.
            mLocationClient.stop();
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
            }
            logMsg(sb.toString());
            Log.i("BaiduLocationApiDem", sb.toString());
        }
    }
	
}
