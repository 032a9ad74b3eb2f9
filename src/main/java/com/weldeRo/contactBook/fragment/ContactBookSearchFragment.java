/*
 * Lets the user search their friends by keyword and delete friends from the results.
 * SearchComponet calls onSearch, which asks the "v1.0/pk/friends" endpoint for the first 50
 * matches, replaces dataSrc and refreshes ContactSearchResultAdapter, which shares that same list.
 * A swipe, then confirmation in a dialog, deletes a friend by posting "v1.0/friend/remove". On
 * success the friend is removed locally and from ContactRequirDAL, and ContactBookFragment's
 * refresh event is set so that the main list reloads on its next resume. onCancel hides the
 * keyboard and hands control back through IFragmentSwitcher.
 */
package com.weldeRo.contactBook.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeRo.DAL.ContactRequirDAL;
import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.Libtoolbox.SwipeMenuListView;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.component.CallCompoment;
import com.weldeRo.component.SearchComponet;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactBookWindow;
import com.weldeRo.toolBox.customListView.SwipeMenu;
import com.weldeRo.toolBox.customListView.SwipeMenuCreator;
import com.weldeRo.toolBox.customListView.SwipeMenuItem;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactBookSearchFragment extends ModuleFragment implements
        SearchComponet.ISearchOption {

    /**
     * Only one page of this size is ever requested, always from start "0"; further matches are not
     * fetched.
     */
    private static final String P_DEFAULT_PAGE_COUNT = "50";
    private View mainFace;
    private SearchComponet mSearchComponet;
    private ContactSearchResultAdapter mAdapter;
    /**
     * The one list instance the adapter also holds; it is changed in place (clear, addAll,
     * remove), never reassigned, so the adapter keeps seeing the current results.
     */
    private List<ContactBookItem> dataSrc = new ArrayList<ContactBookItem>();
    private SwipeMenuListView mSwipeMenuListView;
    private TextView mSearchNullTv;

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

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the main list fragment, the view is inflated again on each onCreateView.
        mainFace = inflater.inflate(
                R.layout.fragment_contactbook_search_layout, null);
        mSearchNullTv = (TextView) mainFace
                .findViewById(R.id.searchResultIsNull);
        mSwipeMenuListView = (SwipeMenuListView) mainFace
                .findViewById(R.id.contactBookSearchResultLv);
        setViews(mainFace.findViewById(R.id.getContactLoadingLayout),
                mainFace.findViewById(R.id.getContactFailLayout),
                mainFace.findViewById(R.id.contactSearchReusltLayout));
        // Needs mSwipeMenuListView, so it runs after the lookups above.
        setMenuItem();
        return mainFace;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search component and adapter are rebuilt on every resume; the new adapter wraps the
        // same dataSrc, so earlier results show again.
        mSearchComponet = new SearchComponet(
                mainFace.findViewById(R.id.searchOutterLayout));
        mSearchComponet.setInputHint(getString(R.string.ContactHintContactBookSearch));
        mSearchComponet.setOnSearchOptionListener(this);
        mAdapter = new ContactSearchResultAdapter(mAttachActivity, dataSrc);
        mSwipeMenuListView.setAdapter(mAdapter);
    }

    @Override
    public void onCancel() {
        mSearchComponet.hideSoftInput();
        if (mAttachActivity instanceof IFragmentSwitcher) {
            ((IFragmentSwitcher) mAttachActivity).showDetails(0, false);
        }
    }

    /**
     * ADD THE ITEM TO THE LISTVIEW
     */
    private void setMenuItem() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mAttachActivity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mSwipeMenuListView.setMenuCreator(creator);
        mSwipeMenuListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        final Object obj = mAdapter.getItem(position);
                        // Non-contact items get no dialog, but the swipe is still consumed.
                        if (obj instanceof ContactBookItem) {
                            final MenuDialog dialog = new MenuDialog(mAttachActivity);
                            dialog.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // button2 confirms the deletion; the dialog closes without
                                    // waiting for the server.
                                    if (v.getId() == R.id.button2) {
                                        removeContact((ContactBookItem) obj);
                                        dialog.dismiss();
                                    } else if (v.getId() == R.id.button1) {
                                        // 点击取消
                                        dialog.dismiss();
                                    }
                                }
                            });
                            dialog.initUI("警告", "确定删除该好友?", "确定",
                                    "取消");
                            dialog.showDialog();
                        }
                        return true;
                    }
                });
    }


    /** As ContactBookFragment.removeContact; the list reloads when it shows again. */
    private void removeContact(final ContactBookItem item) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("friendId", String.valueOf(item.getUserId()));
        // executePostWebTask2 reports through OnResultListener, so success and both failure kinds
        // arrive in separate methods.
        WebInteractionController.getInstance().executePostWebTask2("v1.0/friend/remove", postParams, null,
                new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                        dataSrc.remove(item);
                        // Needed because the adapter holds this same list and is not told of the
                        // removal otherwise.
                        mAdapter.notifyDataSetChanged();
                        ContactRequirDAL.getInstance().requirDelContacts("userId = ?",
                                new String[] { String.valueOf(item.getUserId()) });
                        // Consumed by ContactBookFragment.onResume, which then reloads its list
                        // from offset 0 and clears the event.
                        setRefreshEvent(ContactBookFragment.KEY_REFRESH_EVENT, true);
                    }

                    @Override
                    public void onFaile(int errType, String tip) {
                        // Failures and null results both go to the shared result-code handling;
                        // the row stays in the list.
                        dealResultCode(errType, tip);
                    }

                    @Override
                    public void onNull(int errType, String tip) {
                        dealResultCode(errType, tip);
                    }
                });
    }

    @Override
    public void onSearch(String keyWords, final WebInteractionController.Function callback) {
        Map<String, String> getParams = new HashMap<String, String>();
        getParams.put("start", "0");
        getParams.put("limit", P_DEFAULT_PAGE_COUNT);
        getParams.put("keyword", keyWords);
        showLoadingFace("正在查询好友...");
        // The keyboard is hidden before the request, so it is gone while the loading face shows.
        mSearchComponet.hideSoftInput();
        WebInteractionController.getInstance().executeWebTask2("v1.0/pk/friends", getParams, null, "jsonobject_t",
                ContactBookWindow.Friends.class, new WebInteractionController.OnResultListener() {
                    @Override
                    public void onSuccess(WebInteractionController.WebInteractionResult result,
                                          Object aim) {
                        // Reports the outcome to the search component: 0 here, 1 in onFaile.
                        callback.callback(0);
                        showNormalFace();
                        dataSrc.clear();
                        ContactBookWindow.Friends searchResult = (ContactBookWindow.Friends) aim;
                        dataSrc.addAll(searchResult.toConactBooks());
                        // An empty result shows the "no results" text above an empty list.
                        if (dataSrc.size() == 0)
                            mSearchNullTv.setVisibility(View.VISIBLE);
                        else {
                            mSearchNullTv.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFaile(int errType, String tip) {
                        callback.callback(1);
                        showNormalFace();
                        dealResultCode(errType, tip);
                    }

                    @Override
                    public void onNull(int errType, String tip) {
                        // A null result is handled as a success carrying a new, empty Friends
                        // object.
                        onSuccess(null, new ContactBookWindow.Friends());
                    }
                });
    }

    /**
     * bind the search result data source to the list
     * 
     */
    class ContactSearchResultAdapter extends BaseAdapter {

        private Context mContext;
        private List<ContactBookItem> dataSrc;

        public ContactSearchResultAdapter (Context mContext,
                List<ContactBookItem> dataSrc) {
            this.mContext = mContext;
            this.dataSrc = dataSrc;
        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows.
            return dataSrc == null ? 0 : dataSrc.size();
        }

        @Override
        public Object getItem(int postion) {
            return dataSrc.get(postion);
        }

        @Override
        public long getItemId(int postion) {
            // Every row reports id 0.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int postion, View convert, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: the layout is inflated and its views looked up once, then cached
            // in the tag.
            if (convert == null) {
                convert = LayoutInflater.from(mContext).inflate(
                        R.layout.view_origin_contact_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarIv = (ImageView) convert
                        .findViewById(R.id.contactBookAvatarIv);
                viewHolder.callIv = (ImageView) convert
                        .findViewById(R.id.contactBookCallIv);
                viewHolder.nickNameTv = (TextView) convert
                        .findViewById(R.id.contactBookNickAndLevelTv);
                viewHolder.meetingDateTv = (TextView) convert
                        .findViewById(R.id.contactBookDateTv);
                convert.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convert.getTag();
            }
            // 设置
            final ContactBookItem item = dataSrc.get(postion);
            viewHolder.avatarIv.setTag(item.getAvatarUrl());
            loadUserAvatar(item.getAvatarUrl(), viewHolder.avatarIv);
            viewHolder.callIv.setTag(item.getContactPhoneNo());
            // A fresh listener on each bind captures this row's item, so a recycled view dials the
            // current contact, not a previous one.
            viewHolder.callIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallCompoment.callSomeone(mContext, item.getContactPhoneNo());
                }
            });
            viewHolder.nickNameTv.setText(item.getFullNickName() + CompBeanParase.getLevelCodeName(item));
            String date = item.getRecentlyMeetingDate();
            // A non-null date must be a decimal long string, or Long.valueOf throws
            // NumberFormatException; null shows an empty date.
            viewHolder.meetingDateTv.setText(date == null ? "" : DateConvert.getFormatDate2(Long.valueOf(date)));
            return convert;
        }

        /**
         * Holds the row's child views so getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            ImageView avatarIv;
            TextView nickNameTv;
            TextView meetingDateTv;
            ImageView callIv;
        }
    }

}
