/*
 * Shows the user's messages in a pull-to-refresh list, fetching them in pages of 20 with the
 * current item count as the start offset. Pulling from the end appends the next page, while
 * refresh() clears the list through a handler and reloads from offset 0 behind a progress dialog.
 * Every load goes through getNews. Its result listener appends to mainDatas, refreshes the adapter
 * and switches between the loading, failure and normal faces registered by setViews. The adapter
 * turns each stored event into a view through EventConvert.
 */
package com.weldeRo.aboutSelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldeRo.aboutSelf.message.IMessage;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.im.EventConvert;
import com.weldeRo.im.EventDispatcher;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfMsgFragment extends ModuleFragment {
    private View mainFace;
    private PullToRefreshListView selfMsgLv;
    private PullToRefreshCompoment2<ListView> refreshCompoment;
    /**
     * Holds the most recent page; the request names this class as the result type, and the success
     * object is cast back to it.
     */
    private PushMsgs news = new PushMsgs();
    /**
     * All loaded messages in order; its size is the start offset for the next request.
     */
    private List<EventDispatcher.EventMetaData> mainDatas = new ArrayList<EventDispatcher.EventMetaData>();
    private SelfMsgAdapter msgAdapter;
    private static final int DEFAULT_PAGE_COUNT = 20;

    private class PushMsgs {
        private List<EventDispatcher.EventMetaData> msglist;

        public PushMsgs() {
        }

        public List<EventDispatcher.EventMetaData> getMetaDatas() {
            return msglist;
        }
    }

    @Override
    public String getTheme() {
        return getString(R.string.SelfMsgActionbarTitle);
    }

    @Override
    public void onModuleStart() {
    }

    @Override
    public View getMainFace() {
        return mainFace;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainFace = inflater.inflate(R.layout.fragment_selfmsg_layout, null);
        selfMsgLv = (PullToRefreshListView) mainFace.findViewById(R.id.selfMsgLv);
        // Empties the list so the first request below starts at offset 0 even when the view is
        // rebuilt.
        mainDatas.clear();
        selfMsgLv.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                // Uses a header for the top edge and, for the bottom edge, a footer styled for the
                // end of the list.
                return headerOrFooter ? new PullToRefreshHeader(context)
                        : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });
        // Only pulling up at the bottom triggers a load, so pulling appends pages rather than
        // reloading.
        selfMsgLv.setMode(IPullToRefresh.Mode.PULL_FROM_END);
        this.selfMsgLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                // Requests the page after the loaded items: with 40 items shown, start is "40" and
                // limit is "20"; the result codes are passed on to refreshCompoment.
                getNews(new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... params) {
                        refreshCompoment.onResultBack(1, "", "", params);
                    }
                }, String.valueOf(mainDatas.size()));
            }
        });
        // Created after the listener is set, which works because the listener only reads it when a
        // pull happens later.
        refreshCompoment = new PullToRefreshCompoment2<ListView>(mAttachActivity, selfMsgLv);
        setViews(mainFace.findViewById(R.id.getNearLoadingLayout), mainFace.findViewById(R.id.getNearFailLayout),
                mainFace.findViewById(R.id.selfMsgLv));
        selfMsgLv.setAdapter(msgAdapter = new SelfMsgAdapter());
        // Requests the first page; the loading face stays until a result swaps it for the normal
        // or failure face.
        getNews(null, String.valueOf(mainDatas.size()));
        showLoadingFace("正在加载我的信息，请稍等..");
        return mainFace;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the action bar again if another screen hid it.
        if (!mAttachActivity.getActionBar().isShowing()) {
            mAttachActivity.getActionBar().show();
        }
    }

    public static final int EVENT_REFRESH = 1;
    /**
     * Routes refresh() through a handler bound to the looper of the thread that created the
     * fragment, so the clear and reload run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mProHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_REFRESH:
                    showProGress("正在更新我的信息，请稍等...");
                    // Clearing before getNews makes the start offset "0", so the list is reloaded
                    // from the first message.
                    mainDatas.clear();
                    msgAdapter.notifyDataSetChanged();
                    getNews(new WebInteractionController.Function() {
                        @Override
                        public void callback(Object... params) {
                            hideProGress();
                        }
                    }, String.valueOf(mainDatas.size()));
                    break;
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();
        Message msg = Message.obtain();
        msg.what = EVENT_REFRESH;
        mProHandler.sendMessage(msg);
    }

    private void getNews(final WebInteractionController.Function callback, String start) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("start", start);
        query.put("limit", String.valueOf(DEFAULT_PAGE_COUNT));
        query.put("order", "1");
        currentRequest = WebInteractionController.getInstance().executeWebTask2("v1.0/user/msglist", query, null,
                "jsonobject_t", PushMsgs.class, new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                        // Each page is appended and never replaces earlier pages; the callback
                        // gets code 0 plus the result.
                        news = (PushMsgs) aim;
                        mainDatas.addAll(news.getMetaDatas());
                        msgAdapter.notifyDataSetChanged();
                        showNormalFace();
                        if (callback != null) {
                            callback.callback(0, result);
                        }
                    }

                    @Override
                    public void onNull(int errCode, String msg) {
                        // A failure after some pages are shown keeps the list and only passes the
                        // error on; the empty face appears only when nothing has loaded.
                        if (mainDatas.size() == 0) {
                            showLoadFailFace(reClickListener, 2, "消息为空");
                        }
                        if (callback != null) {
                            callback.callback(errCode, msg);
                        }
                    }

                    @Override
                    public void onFaile(int errCode, String errMsg) {
                        if (mainDatas.size() == 0) {
                            // Uses type 1 with the load-failure text, as against type 2 with the
                            // empty-list text for an empty response.
                            showLoadFailFace(reClickListener, 1,
                                    R.string.SelfLoadingFailMessage);
                        }
                        if (callback != null) {
                            callback.callback(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * Retries from the current size, which is 0 whenever the failure face came from getNews.
     */
    private View.OnClickListener reClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingFace("");
            getNews(null, String.valueOf(mainDatas.size()));
        }
    };

    class SelfMsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = mainDatas.size();
            // Asking for the count of an empty list also switches to the empty face, including
            // right after a refresh clears the list.
            if (size == 0) {
                showLoadFailFace(reClickListener, 2, "消息为空");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0 for every row; getView reads mainDatas directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            // Builds a fresh view for every row without reusing oldView; an event that
            // EventConvert cannot turn into a message becomes an empty View.
            EventDispatcher.EventMetaData data = mainDatas.get(position);
            IMessage msgItem = EventConvert.convertToMsg(mAttachActivity, data);
            return msgItem != null ? msgItem.getMatchView() : new View(mAttachActivity);
        }
    }
}
