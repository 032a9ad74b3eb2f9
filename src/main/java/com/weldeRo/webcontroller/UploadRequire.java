/*
 * Describes one file upload. getUrlAndParams builds the upload API url and a multipart body that
 * carries the file under the field name upload. JsonListener is the callback set the performer
 * reports to, from onStart through onProgress to onSuccess, onFailure or onCancel.
 */
package com.weldeRo.webcontroller;

import android.util.Pair;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadRequire extends Require{

	String mUploadfilePath;
	RequestParams mParams;
	public UploadRequire(String apiName, String uploadfilePath,JsonListener listener) {
		super(apiName);
		mUploadfilePath = uploadfilePath;
		mListener = listener;
	}

	@Override
	Pair<String, RequestParams> getUrlAndParams() {
		
		HashMap<String, Object> hashMap= new HashMap<String, Object>();
		File myFile = new File(mUploadfilePath);
		String url = makeApiUrl(hashMap, "upload");
		RequestParams params =new RequestParams();
		try {
			// If the file is missing, the exception is only printed and the params go out with no
			// file part.
			params.put("upload",myFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return (new Pair<String, RequestParams>(url, params));
	}
	

	/**
	 * A no-op implementation of every callback, so callers override only the ones they need.
	 */
	public static class CJsonListener implements JsonListener {

		@Override
		public void onSuccess(JSONObject response) {
		}
		
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onCancel(boolean ifSuccess) {
			
		}
		
	}
	
	public interface JsonListener extends Listener {
		void onSuccess(JSONObject response);
		void onProgress(int byteWritten, int totalSize);
		void onFailure(Throwable error, String content);
		void onStart();
		/**
		 * The performer passes true when the request was found in an in-flight batch, and false
		 * otherwise.
		 */
		void onCancel(boolean ifSuccess);
		
	}
	



}
