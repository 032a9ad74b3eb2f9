/*
 * Sends file uploads as multipart POSTs through one AsyncHttpClient and gives each JSON reply to
 * every listener that asked for the same url and params. performerRequire turns a Require into a
 * url and params and passes them to require. require either joins an in-flight batch keyed by url
 * and params hash or starts a new POST. mInFlightRequests, mJUMap and mBatchedResponses are plain
 * HashMaps shared by require, cancelRequest and the HTTP callbacks. A batch leaves
 * mInFlightRequests on success or failure, after which the same key starts a fresh POST.
 */
package com.weldeRo.webcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPerformer extends Performer{
	private static final String TAG = "UploadPerformer";
	/**
	 * Ten seconds in milliseconds, used both as the client timeout and as the wait after the last
	 * byte is written.
	 */
	private int UPLOAD_TIMEOUT = 10*1000;
	private Handler mTimeoutHandler;
	private Context mContext;
	/**
	 * Starts at 0, becomes 1 after a string-body failure and 2 after a JSON success.
	 */
	private int mStatus;
	public UploadPerformer(Context context) {
		// mHttpClient already exists here because field initializers run before the constructor
		// body, wherever they appear in the class.
		mHttpClient.setTimeout(UPLOAD_TIMEOUT);
		mContext = context;
		mStatus = 0;
	}

	/**
	 * Holds batches by request key while their POST is outstanding; an entry here is what makes a
	 * repeat request join the batch instead of sending again.
	 */
	private Map<String, BatchedUploadRequest> mInFlightRequests = new HashMap<String, BatchedUploadRequest>();
	private Map<String, BatchedUploadRequest> mBatchedResponses = new HashMap<String, BatchedUploadRequest>();
	/**
	 * Maps each listener to its latest container so cancelRequest can find it; a listener reused
	 * for a second request overwrites its earlier entry.
	 */
	private Map<UploadRequire.JsonListener, UploadContainer> mJUMap = new HashMap<UploadRequire.JsonListener, UploadContainer>();
	private AsyncHttpClient mHttpClient = new AsyncHttpClient();
	@SuppressLint("HandlerLeak")
	private void require(final String url, final RequestParams params, final UploadRequire.JsonListener listener) {
		// 区分不同的连接，保证在返回JOSNObject时能找对
		final String requestKey = new StringBuilder(String.valueOf(url)).append("#")
				.append(params.hashCode()).toString();
		UploadContainer uploadContainer = new UploadContainer(url, params, listener);
		mJUMap.put(listener, uploadContainer);
		// The key is url#paramsHash, so url U with a params hash of 42 gives U#42; only an
		// identical pair joins an existing batch.
		BatchedUploadRequest request = mInFlightRequests.get(requestKey);
		
		if(null != request) {//正在请求
			//添加monitor listener
			request.addContainer(uploadContainer);
		} else {
			// onStart fires only for the request that opens a batch; requests that join get no
			// onStart.
			listener.onStart();
			// When offline, the caller gets onFailure with a null throwable, no POST is sent and
			// nothing is registered under requestKey.
			if(!isNetworkAvailable(mContext)){
				listener.onFailure(null,"no netwprk");
				mJUMap.remove(listener);
				return;
			}
			// Registered before the POST so that requests arriving while it runs join this batch.
			mInFlightRequests.put(requestKey, new BatchedUploadRequest(uploadContainer));
			// Handler() binds to the calling thread's Looper, so require must run on a thread that
			// has one; each new POST replaces the handler that the delay thread posts to.
			mTimeoutHandler = new Handler(){
				
				@Override 
                public void handleMessage(Message msg) { 
                } 
			};
			//可以通过添加专门的header做对应标识
			mHttpClient.post(
					url,
					params, 
					new JsonHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							Log.v(TAG, "onSuccess is called!");
							// Delivers the reply to every waiting container and drops the batch,
							// so later identical requests start a new POST.
							onPostSuccess(requestKey, response);
							mStatus = 2;
						}
						// JSON failure bodies reach only the listener that started the POST, and
						// the batch is released from its key.
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
							releaseBatch(requestKey);
							listener.onFailure(throwable, "");
						};
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							releaseBatch(requestKey);
							listener.onFailure(throwable, "");
						};
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							mStatus = 1;
							releaseBatch(requestKey);
							listener.onFailure(throwable, responseString);
						}
						
						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							Log.v(TAG,"byteWritten = " + bytesWritten + " totalSize = " + totalSize);
							// True once the whole body is sent, e.g. 2048 of 2048 bytes; a
							// background thread then waits UPLOAD_TIMEOUT and posts an empty
							// message to whichever mTimeoutHandler is current.
							if(bytesWritten == totalSize){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											Thread.sleep(UPLOAD_TIMEOUT);
											Message m = new Message();
											mTimeoutHandler.sendMessage(m);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
							// Progress goes only to the listener that opened the batch.
							listener.onProgress(bytesWritten, totalSize);
						}
					});
		}
	}
	/**
	 * Cancelling only nulls the container's listener, so onPostSuccess skips it; the POST keeps
	 * running, and the failure callbacks still reach the captured starter listener. onCancel gets
	 * true only if the container sits in some in-flight batch, so a finished or unknown request
	 * gives false.
	 */
	public void cancelRequest(Require require) {
		boolean ret = false;
		UploadRequire.JsonListener listener = (UploadRequire.JsonListener) require.getListener();
		UploadContainer container = mJUMap.get(listener);
		for (BatchedUploadRequest request : mInFlightRequests.values()) {
			if(request.mContainers.contains(container)) {
				container.cancel();
				ret = true;
			}
		}
		listener.onCancel(ret);
	}
	/**
	 * Moves the batch from mInFlightRequests to mBatchedResponses and drops its containers from
	 * mJUMap before delivery. The runnable runs synchronously on the callback's thread and then
	 * clears mBatchedResponses, so only this key's batch is delivered. A container with a stored
	 * error gets onFailure with a null throwable instead of onSuccess.
	 */
	private void onPostSuccess(final String key, final JSONObject response) {
		BatchedUploadRequest requests = mInFlightRequests.remove(key);
		mJUMap.values().removeAll(requests.mContainers);
		mBatchedResponses.put(key, requests);
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				for (BatchedUploadRequest bur : mBatchedResponses.values()) {
					for (UploadContainer container : bur.mContainers) {
						if ( container.mResponseListener != null) {
							if (container.getErr() == null) {
								container.mResponseListener.onSuccess(response);
							} else {
								container.mResponseListener.onFailure(null, container.getErr());
							}
						}
					}
				}
				mBatchedResponses.clear();
			}
		};
		runnable.run();
	}
	
	private void releaseBatch(String key) {
		// Removing first and then checking makes a second release of the same key a no-op;
		// removeAll on values() deletes every listener entry that points at a container of this
		// batch.
		BatchedUploadRequest request = mInFlightRequests.remove(key);
		if (request != null) {
			mJUMap.values().removeAll(request.mContainers);
		}
	}

	private void onPostError(Throwable error, String content) {
		
	}

	/**
	 * One caller's request; mResponseListener is set to null on cancel, which is how delivery
	 * skips it.
	 */
	private class UploadContainer {
		private final String mUrl;
		private final RequestParams mParams;
		private UploadRequire.JsonListener mResponseListener;
		private String error = null;

		public UploadContainer(String url,RequestParams params,UploadRequire.JsonListener listener) {
			mUrl = url;
			mParams = params;
			mResponseListener = listener;
		}

		public String getErr(){

			return error;
		}
		public void cancel() {
			mResponseListener = null;
		}
	}
	
	/**
	 * All containers sharing one url and params; the first belongs to the caller that sent the
	 * POST, and later ones are appended in arrival order.
	 */
	private class BatchedUploadRequest {
		private final LinkedList<UploadContainer> mContainers = new LinkedList<UploadContainer>();
		private JSONObject mResponseJson;

		public BatchedUploadRequest(UploadContainer container) {
			mContainers.add(container);
			mResponseJson = null;
		}
		
		public void addContainer(UploadContainer newContainer) {
			mContainers.add(newContainer);
		}

	}

	@Override
	public void performerRequire(Require require) {
		// The cast requires the Require to carry an UploadRequire.JsonListener; any other listener
		// type throws ClassCastException.
		Pair<String, RequestParams> pair = require.getUrlAndParams();
		require(pair.first, pair.second, (UploadRequire.JsonListener) require.getListener());
	}

}
