/*
 * Shows a paged leaderboard in a pull-to-refresh list and keeps a floating row for the user's own
 * rank lined up with that list. onCreateView wires the list, its listeners and the adapter, then
 * calls getRanking. getRanking requests the next page from offset mainRankings.size(), appends the
 * parsed rows and notifies RankContentAdapter. Pulling from the end runs getRanking again and
 * forwards the raw result to the refresh component. The scroll listener saves the visible window
 * and moves selfRankView above the list, onto the matching row, or to the bottom edge, storing
 * that choice in currentType for the pull listener. Avatars load in getView until the first
 * scroll-state change sets isInit; after that pageImgLoad loads them when scrolling stops.
 */
package com.weldeRo.record.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.BitmapUtil;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.Mode;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.OnPullEventListener;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.OnRefreshListener;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.State;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.weldeRo.webcontroller.WebInteractionController.Function;
import com.weldeRo.webcontroller.WebInteractionController.WebInteractionResult;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WinRateFragment extends ModuleFragment {

    /**
     * Joins avatar URL and position into the tag set on each avatar ImageView, which pageImgLoad
     * rebuilds to find that view with findViewWithTag.
     */
    public static final String SEPARATOR = "**";

    private PullToRefreshListView mRankContentLv;
    private View mainFace;

    /**
     * Holds every row fetched so far; its size is the "start" offset of the next request, so rows
     * are only appended.
     */
    private List<Ranking> mainRankings = new ArrayList<Ranking>();

    private RankContentAdapter rankAdapter;

    private PullToRefreshCompoment2<ListView> refreshCompoment;

    /**
     * Number of rows asked for per request.
     */
    private static int DEFAULT_PAGE_SIZE = 15;
    private int currentPage = 0;

    // listening for the ListView scroll
    private int startIndex, endIndex;
    /**
     * Rank compared with list positions in onScroll; it starts at 15 and is not reassigned in this
     * class.
     */
    private int selfRank = 15;
    private View selfRankView;
    /**
     * Both heights come from global layout callbacks; onScroll also overwrites selfViewHeight with
     * the height of the row it aligns to.
     */
    int containerHeight, selfViewHeight;// 控件的高度
    private FrameLayout containerLayout;
    /**
     * Case chosen last by onScroll: 1 when the rank is above the visible rows, 2 when it is on
     * screen, 3 when it is below them; the pull listener acts only on 3.
     */
    private int currentType;
    /**
     * selfViewCurrentTop is reapplied by the layout listener on selfRankView, so a layout pass
     * does not undo the position set with layout().
     */
    private int selfViewCurrentBottom, selfViewCurrentTop;
	private int pullRefeshType;
	/**
	 * False until the first scroll-state change; while false, getView loads avatars itself.
	 */
	private Boolean isInit = false;
	private FrameLayout mOutterLayout;
	

    @Override
    public String getTheme() {
        return null;
    }

    @Override
    public void onModuleStart() {
    }

    @Override
    public View getMainFace() {
        return mainFace;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint("CutPasteId")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainFace = inflater.inflate(R.layout.fragment_winrate_layout, null);
        // The loading, failure and content layouts go to setViews before any show...Face call
        // below.
        setViews(mainFace.findViewById(R.id.getNearLoadingLayout), mainFace.findViewById(R.id.getNearFailLayout), mainFace.findViewById(R.id.contentFrameLayout));

        // 1：获取对应id控件
        selfRankView = mainFace.findViewById(R.id.selfPosLayout);

        // 2：设置控件的大小，自己的排名

        layoutAboutSelfView();

        // Same view as mOutterLayout; its height bounds where selfRankView is pinned in case 3.
        containerLayout = (FrameLayout) mainFace.findViewById(R.id.contentFrameLayout);
        selfRankView.setBackgroundColor(Color.GRAY);

        // 3:获得容器的高度
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Updated on every layout pass, so the bottom pin in onScroll uses the latest
                // container height.
                containerHeight = containerLayout.getHeight();
                Log.v("onGlobalLayout", "containerHeight = " + containerHeight);
            }
        });

        // 自己
        selfRankView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                selfViewHeight = selfRankView.getHeight();
                Log.v("onGlobalLayout", "selfViewHeight = " + selfViewHeight);
                // A later layout pass overrides a manual layout() call, so this puts the view back
                // at the top last chosen by the scroll or pull listener, keeping its measured
                // height.
                selfRankView.layout(0, selfViewCurrentTop, selfRankView.getRight(), selfViewCurrentTop + selfViewHeight);
            }
        });

        // 1:获取界面layout
        mOutterLayout = (FrameLayout) mainFace.findViewById(R.id.contentFrameLayout);
        // 2:获取PullToRefreshListView
        mRankContentLv = (PullToRefreshListView) mainFace.findViewById(R.id.rankContentRefreshLv);
        // 3:绑定头部和底部的加载布局
        mRankContentLv.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {

                // The header is a normal refresh header; the footer uses the style for a list with
                // no more rows.
                return headerOrFooter ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });
        refreshCompoment = new PullToRefreshCompoment2<ListView>(mAttachActivity, mRankContentLv);
        // Pulls only from the end, so a refresh fetches the next page instead of reloading.
        mRankContentLv.setMode(Mode.PULL_FROM_END);
        mRankContentLv.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                getRanking(new Function() {
                    @Override
                    public void callback(Object... objects) {
                        // Gets the same objects as getRanking's own handler, before the rows are
                        // parsed and appended.
                        refreshCompoment.onResultBack(1, "", "", objects);
                    }
                });
            }
        });

        mRankContentLv.setOnPullEventListener(new OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.State state, Mode direction) {

                if (state == State.RESET) {
                    pullRefeshType = 0;
                }

                if (state == State.PULL_TO_REFRESH) {// 拉起刷新的状态

                    pullRefeshType = 1;

                    // While pulling with the rank below the screen, the floating view moves onto
                    // the next-to-last visible child. Example: first visible 20 and last 28 give
                    // child index 7 (28 - 20 - 1), the next-to-last of nine children.
                    if (currentType == 3) {

                        View coincidenceChild = mRankContentLv.getRefreshableView().getChildAt(mRankContentLv.getRefreshableView().getLastVisiblePosition() - mRankContentLv.getRefreshableView().getFirstVisiblePosition()
                                - 1);
                        if (coincidenceChild != null) {
                            Log.v("onPullEvent", "left : " + coincidenceChild.getLeft() + " top : " + coincidenceChild.getTop() + " right : " + coincidenceChild.getRight() + " bottom : " + coincidenceChild.getBottom()
                                    + " containerHeight = " + containerHeight + " selfViewHeight = " + selfViewHeight);
                            selfViewCurrentTop = coincidenceChild.getTop();
                            selfRankView.layout(0, coincidenceChild.getTop(), selfRankView.getRight(), coincidenceChild.getBottom());
                        }
                    }

                }
            }
        });

        mRankContentLv.getRefreshableView().setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change turns off avatar loading in getView for good; from then
                // on pageImgLoad does it.
                isInit = true;
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads avatars only once scrolling stops, using the window saved by onScroll.
                    pageImgLoad(startIndex, endIndex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                startIndex = firstVisibleItem;
                // endIndex is exclusive, matching the loop bound in pageImgLoad.
                endIndex = firstVisibleItem + visibleItemCount;

                View item = mRankContentLv.getRefreshableView().getChildAt(0);
                if (item != null) {
                    float Y = item.getY();// API 11 能使用
                    Log.v("WinRateFragment", "Y = " + Y + " top = " + item.getTop());
                }

                // Rank above the first visible position: the view is laid out with its bottom at
                // 0, above the visible area.
                if (selfRank < firstVisibleItem) {// 排名比第一显示的小的值。
                    currentType = 1;
                    selfRankView.layout(selfRankView.getLeft(), 0 - selfViewHeight, selfRankView.getRight(), 0);
                    // 不可见
                } else if (selfRank >= firstVisibleItem && selfRank <= firstVisibleItem + visibleItemCount) {
                    // 找到对应的排名View，获得边缘位置坐标，把坐标位置传递给自己的View。
                    View coincidenceChild = mRankContentLv.getRefreshableView().getChildAt(selfRank - firstVisibleItem - 1);// 获得在屏幕中的界面的下标
                    currentType = 2;
                    // The child index is selfRank - firstVisibleItem - 1, the same one-step shift
                    // pageImgLoad uses between list position and data index. Example: selfRank 15
                    // with first visible 10 gives child 4. When selfRank equals firstVisibleItem
                    // the index is -1, getChildAt returns null, and the view stays where it was.
                    if (coincidenceChild != null) {
                        selfViewHeight = coincidenceChild.getHeight();
                        Log.v("WinRateFragment", "left : " + coincidenceChild.getLeft() + " top : " + coincidenceChild.getTop() + " right : " + coincidenceChild.getRight() + " bottom : " + coincidenceChild.getBottom());
                        selfViewCurrentTop = coincidenceChild.getTop();
                        selfRankView.layout(coincidenceChild.getLeft(), coincidenceChild.getTop(), coincidenceChild.getRight(), coincidenceChild.getBottom());
                    }
                } else if (selfRank > firstVisibleItem + visibleItemCount) {// 排名比最后一个显示的大的值
                    // Rank past the visible rows: the last child only supplies a height, and the
                    // view is pinned to the container's bottom. Example: containerHeight 1200 and
                    // a 150 px row give top 1050 and bottom 1200.
                    View coincidenceChild = mRankContentLv.getRefreshableView().getChildAt(visibleItemCount - 1);
                    currentType = 3;
                    if (coincidenceChild != null) {
                        selfViewHeight = coincidenceChild.getHeight();
                        Log.v("WinRateFragment", "left : " + coincidenceChild.getLeft() + " top : " + coincidenceChild.getTop() + " right : " + coincidenceChild.getRight() + " bottom : " + coincidenceChild.getBottom()
                                + " containerHeight = " + containerHeight + " selfViewHeight = " + selfViewHeight);
                        selfViewCurrentTop = containerHeight - selfViewHeight;
                        selfRankView.layout(0, containerHeight - selfViewHeight, selfRankView.getRight(), containerHeight);
                    }
                }

            }
        });

        // Assigned before the first getRanking call, whose handler calls notifyDataSetChanged on
        // it.
        mRankContentLv.setAdapter(rankAdapter = new RankContentAdapter(mAttachActivity));

        showLoadingFace(getString(R.string.RecordRankListLoading));

        // No callback here, because the first load does not go through the refresh component.
        getRanking(null);// first to get data

        return mainFace;
    }

    private void layoutAboutSelfView() {
        FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) selfRankView.getLayoutParams();
        // Row height is 100 scaled by BaseApplication.heightRate, as getView sets it, plus 12 dp.
        // Example: a rate of 1.5 gives 150 px plus 12 dp in pixels.
        leftLayoutParams.height = (int) (100.0f * BaseApplication.heightRate ) + BitmapUtil.dp2px(12);
        selfRankView.setLayoutParams((ViewGroup.LayoutParams) leftLayoutParams);
    }

    private void getRanking(final Function callback) {

        Map<String, String> getParams = new HashMap<String, String>();
        // Offset paging: the next page starts at the count already held, so the second page of 15
        // asks for start 15.
        getParams.put("start", String.valueOf(mainRankings.size()));
        getParams.put("size", String.valueOf(DEFAULT_PAGE_SIZE));
        getParams.put("order", "0");
        getParams.put("type", getRequirType());

        // The handler reads objects[0] as an Integer error code and, only when that is 0,
        // objects[1] as the result.
        WebInteractionController.getInstance().executeWebTask("v1.0/pk/ranking", getParams, null, "jsonobject_t", new Function() {
            public void callback(Object... objects) {
            	
                // 网络回滚数据
                if (callback != null) {
                    // Runs before the error code is checked, so the refresh component sees every
                    // outcome, failures included.
                    callback.callback(objects);
                }
                // 错误码
                int errCode = (Integer) objects[0];

                if (errCode == 0) {
                    WebInteractionResult result = (WebInteractionResult) objects[1];
                    // A nonzero result code with a zero error code leaves the list and the face
                    // unchanged.
                    if ("0".equals(result.getResultCode())) {
                        RankingList curRequirList;
                        try {
                            curRequirList = (RankingList) JsonUtil.jsonToObject(result.getResultBody(), RankingList.class);
                            // A response without a ranking list appends nothing and skips the
                            // notify.
                            if (curRequirList.getRanking() != null) {
                                mainRankings.addAll(curRequirList.getRanking());

                                rankAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A parse failure shows the failure face with reClickListener as the
                            // retry action.
                            showLoadFailFace(reClickListener, 1, R.string.RecordWinRateLoadFail);
                            e.printStackTrace();
                        }
                    }
                } else {
                    showLoadFailFace(reClickListener, 1, R.string.RecordWinRateLoadFail);
                }
            }
        });
    }

    /**
     * Sent as the "type" parameter. It returns RankType.rank here and is protected, so a subclass
     * can ask for another list and change getRateOrCount and getMatchDes to match.
     */
    protected String getRequirType() {
        return RankType.rank;
    }

    /**
     * Retry shows the loading face and fetches from the current offset with no refresh callback.
     */
    OnClickListener reClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingFace(getString(R.string.RecordRankListLoading));
            getRanking(null);
        }
    };

    protected String getRateOrCount(Ranking currentItem) {
        // Turns a fraction into a percentage with one decimal. Example: "0.6543" times 1000 is
        // 654.3, which rounds to 654 and divided by 10.0f gives "65.4".
        String sRate = String.valueOf(Math.round(Double.valueOf(currentItem.getRate()) * 1000.0) / 10.0f);
        // Drops a trailing ".0". Example: "0.5" gives 50.0, the last two characters go, and the
        // result is "50%".
        if (sRate.charAt(sRate.length() - 1) == '0') {
            sRate = sRate.substring(0, sRate.length() - 2);
        }
        return sRate + "%";
    }

    /**
     * Label shown beside each row's value in getView.
     */
    protected String getMatchDes() {
        return "胜率";
    }

    /**
     * Values for the request "type" parameter.
     */
    interface RankType {
        String rank = "0";
        String count = "1";
    }

    /**
     * Filled from the response body by JsonUtil.jsonToObject; the list may be null, which the
     * fragment's getRanking checks.
     */
    public class RankingList {
        private List<Ranking> rankings;

        public List<Ranking> getRanking() {
            return rankings;
        }
    }

    public class Ranking {

        private String avatarUrl;
        private String index;
        private String nickName;
        private String userId;
        private String rate;
        private String num;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getIndex() {
            return index;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Returns a fixed placeholder name when the nickname is null or empty.
         */
        public String getNickname() {
            return TextUtils.isEmpty(nickName) ? "佚名" : nickName;
        }

        public String getRate() {
            return rate;
        }

        public String getNum() {
            return num;
        }
    }

    class RankContentAdapter extends BaseAdapter {
        private Context mContext;

        public RankContentAdapter(Context context) {
            mContext = context;
        }

        /**
         * Also switches the fragment face on each call: an empty list shows the failure face with
         * reClickListener, and any rows show the normal face.
         */
        public int getCount() {
            int size = mainRankings.size();

            if(size == 0) {
                showLoadFailFace(reClickListener, 2, "数据信息为空");
            } else {
                showNormalFace();
            }

            return size;
        }

        @Override
        public Object getItem(int pos) {
            Ranking item = mainRankings.get(pos);
            return item;
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports the same id, 0.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int pos, View convert, ViewGroup parent) {
            final Ranking item = mainRankings.get(pos);
            RankContentAdapter.ViewHolder holder = null;
            // Inflates a row and caches its child views only when no view is recycled; a recycled
            // row reuses its ViewHolder from the tag.
            if (convert == null) {
                convert = LayoutInflater.from(mContext).inflate(R.layout.view_item_rankcontent_layout, null);
                holder = new ViewHolder();
                holder.orderTv = (TextView) convert.findViewById(R.id.rankOrderTv);
                holder.nickTv = (TextView) convert.findViewById(R.id.rankNickTv);
                holder.winRateTv = (TextView) convert.findViewById(R.id.rankRateTv);
                holder.avatarIv = (ImageView) convert.findViewById(R.id.rankAvatarIv);
                holder.typePromptTv = (TextView)convert.findViewById(R.id.rankRatePromotTv);
                holder.avatarUrl = item.getAvatarUrl();
                convert.setTag(holder);
            } else {
                holder = (RankContentAdapter.ViewHolder) convert.getTag();
            }
            holder.avatarUrl = item.getAvatarUrl();
            // Retagged on every bind, so a recycled ImageView carries its current row's tag for
            // pageImgLoad.
            holder.avatarIv.setTag(item.getAvatarUrl() + SEPARATOR + pos);
            holder.nickTv.setText(item.getNickname());
            // The first three positions get a red rank number and the rest get black.
            if (pos >= 0 && pos <= 2) {
                holder.orderTv.setTextColor(Color.RED);
            } else {
                holder.orderTv.setTextColor(Color.BLACK);
            }
            holder.orderTv.setText(item.getIndex());
            holder.winRateTv.setText(getRateOrCount(item));
            holder.typePromptTv.setText(getMatchDes());
            // 在列表还未滚动过时直接加载头像，滚动后由 pageImgLoad 加载
           if(!isInit){
        	   String tag = item.getAvatarUrl() + SEPARATOR + pos;
               UnifiedStyleActivity.loadUserAvatar(item.getAvatarUrl(), tag, holder.avatarIv);
           }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convert.findViewById(R.id.rankInnerLayout).getLayoutParams();
            // Same scaled height that layoutAboutSelfView gives the floating view, without its
            // extra 12 dp.
            layoutParams.height = (int) (100 * BaseApplication.heightRate );
            convert.findViewById(R.id.rankInnerLayout).setLayoutParams(layoutParams);

            convert.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile dialog for any row except the signed-in user's own,
                    // compared by userId.
                    if (!item.getUserId().equals(DBConfiguration.selfInfo.getUserId())) {
                        PersonInfoDialog dialog = new PersonInfoDialog(mAttachActivity, String.valueOf(item.getUserId()), true, null);// 好友详细信息页面
                        dialog.showDialog();
                    }
                }
            });
            return convert;
        }

        class ViewHolder {
            TextView nickTv;
            TextView orderTv;
            TextView winRateTv;
            TextView typePromptTv;
            ImageView avatarIv;
            String avatarUrl;
        }
    }

    /**
     * 对图像的懒加载
     */
    private void pageImgLoad(int start, int end) {
        // Treats list position i as data index i - 1, skipping position 0 and stopping past the
        // fetched rows. Example: start 0 and end 5 load data rows 0 to 3, each found by URL,
        // SEPARATOR and data index.
        for (int i = start; i < end; i++) {
            if (i - 1 >= 0) {
                if ((i - 1) >= mainRankings.size()) {
                    break;
                }
                Ranking rankItem = mainRankings.get(i - 1);
                if (rankItem != null) {
                    String imgTag = rankItem.getAvatarUrl() + SEPARATOR + (i - 1);
                    UnifiedStyleActivity.loadUserAvatar(rankItem.getAvatarUrl(), imgTag, (ImageView) mRankContentLv.findViewWithTag(imgTag));
                }
            }
        }
    }
}
