/*
 * Feeds a PinnedHeaderListView with a sectioned list of team members held in
 * MySectionIndexer.allItems. That list mixes String section titles with ContactBookItem rows, and
 * getSectionForPosition returns 0 or more for title rows. Member rows show a nickname and a call
 * button, plus an add-friend button for non-friends other than the current user, which posts a
 * friend request. The adapter also acts as the list's scroll listener: it keeps the pinned header
 * in step and loads avatars for the visible rows. Avatars load once on the first scroll callback
 * that has visible rows, and again whenever scrolling stops, using the position-to-URL map that
 * getView fills.
 */
package com.weldeRo.team;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.MenuDialog2;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.CallCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.MySectionIndexer;
import com.weldeRo.toolBox.customListView.PinnedHeaderListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactMemberAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
    private List<ContactBookItem> dataSrc;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mLocationPosition = -1;
    private MySectionIndexer mIndexer;
    public ContactMemberAdapter(List<ContactBookItem> data,Context context, MySectionIndexer indexer) {
        dataSrc=data;
        mContext=context;
        mIndexer = indexer;
        mInflater =LayoutInflater.from(mContext);
    }
    @Override
    public int getViewTypeCount() {
        // Two view types keep title rows and member rows from receiving each other's recycled
        // views. This matters because title views carry no ViewHolder tag.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        return (mIndexer.getSectionForPosition(position) >= 0) ? 0 : 1;
    }

    @Override
    public int getCount() {
        // Count and items come from the indexer's allItems, which includes the section titles, not
        // from dataSrc.
        return mIndexer.allItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mIndexer.allItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    class ViewHolder{
        ImageView teamAvatarIv,addToFriendIv,callIv;TextView memberNicknameTv;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder=null;
        // Only member rows get a ViewHolder; a title row finds its text view by id on every bind.
        if(view==null){
            if (getItemViewType(position) == 0) {
                view=mInflater.inflate(R.layout.view_contactlistheader_layout,null);
            }
            else{
                view= mInflater.inflate(R.layout.view_item_team_mem,null);
                LinearLayout contactBook_contact_item_layout= (LinearLayout) view.findViewById(R.id.contactBookContentItemLayout);
                LinearLayout.LayoutParams item_layout_params= (LinearLayout.LayoutParams) contactBook_contact_item_layout.getLayoutParams();
                // Member rows are 90 times heightRate tall.
                item_layout_params.height= (int) (90* BaseApplication.heightRate);
                contactBook_contact_item_layout.setLayoutParams(item_layout_params);
                holder=new ViewHolder();
                holder.teamAvatarIv= (ImageView) view.findViewById(R.id.contactBookAvatarIv);
                holder.addToFriendIv=(ImageView)view.findViewById(R.id.TeamMemIsFriendMark);
                holder.callIv=(ImageView)view.findViewById(R.id.contactBookCallIv);
                view.setTag(holder);
            }
        }
        else{
            holder=(ViewHolder)view.getTag();
        }
        final Object object = mIndexer.allItems.get(position);
        final ViewHolder holder_sub=holder;
        if (getItemViewType(position) == 0) {
            TextView title = (TextView) view.findViewById(R.id.group_title);
            title.setText((String) object);
        } else {
            // The user id stored on the button is what the shared add-friend listener reads to
            // know whom to add.
            holder_sub.addToFriendIv.setTag(((ContactBookItem)object).getUserId());
            // The button is shown only when isFriend is 0 and the member is not the user in
            // DBConfiguration.selfInfo, whose id is parsed from a string.
            if(((ContactBookItem)object).getIsFriend()==0&&((ContactBookItem)object).getUserId()!=Integer.valueOf(DBConfiguration.selfInfo.getUserId())) {
                holder.addToFriendIv.setVisibility(View.VISIBLE);
                holder_sub.addToFriendIv.setOnClickListener(defaultClickAddFriendListener);
            }
            else{
                // INVISIBLE keeps the button's space in the row. Clearing the listener stops a
                // recycled row from sending a request for the member it showed before.
                holder_sub.addToFriendIv.setVisibility(View.INVISIBLE);
                holder_sub.addToFriendIv.setOnClickListener(null);
            }

            // Tagging the avatar view with its URL lets onScroll find it through findViewWithTag.
            // urlMap records the URL per position for loads during scrolling.
            holder_sub.teamAvatarIv.setTag(((ContactBookItem) object).getAvatarUrl());
            urlMap.put(position,((ContactBookItem) object).getAvatarUrl());
            TextView nickNameAndLevel=(TextView)view.findViewById(R.id.contactBookNickAndLevelTv);
            ContactBookItem contactItem = (ContactBookItem) object;
            nickNameAndLevel.setText(contactItem.getNickName());
            // A fresh listener per bind captures this row's item, so the call goes to the member
            // now shown.
            holder_sub.callIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallCompoment.callSomeone(mContext,((ContactBookItem) object).getPhoneNo());
                }
            });
        }
        return view;
    }

    // 0: header gone, 1: header visible, 2: header pushed up
    @Override
    public int getPinnedHeaderState(int position) {
        int realPosition = position;
        // mLocationPosition is -1 at this point, so only a negative position gives state 0 here.
        if (realPosition < 0
                || (mLocationPosition != -1 && mLocationPosition == realPosition)) {
            return 0;
        }
        mLocationPosition = -1;
        // If the next section's title is at 8, position 7 returns 2, so the header is pushed up by
        // the incoming one.
        if (mIndexer.getSectionForPosition(realPosition + 1) >= 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The header text is the title itself when position is a section row; otherwise it is the
        // first character of the member's contact string, for example "A" from "Alex".
        Object firstSectionInfo = mIndexer.allItems.get(position);
        String title="";
        if(mIndexer.getSectionForPosition(position)==-1){
            title=((ContactBookItem) firstSectionInfo).getContact().substring(0,1);
        }
        else{
            title=(String) firstSectionInfo;
        }
        ((TextView) header.findViewById(R.id.group_title)).setText(title);
    }
    /**
     * These fields record the last reported visible window. isFirstEnter makes the initial avatar
     * pass run only once.
     */
    int firstVisibleItem,visibleItemCount;boolean isFirstEnter=true;
    private Map<Integer,String> urlMap=new HashMap<>();
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        this.firstVisibleItem=i;
        this.visibleItemCount=i1;
        // The first callback that has rows on screen loads their avatars at once, because no idle
        // state arrives until the user actually scrolls.
        if(isFirstEnter&&visibleItemCount>0){
            for(int index=firstVisibleItem;index<(visibleItemCount+firstVisibleItem);index++){
                if(getItemViewType(index)!=0){
                    ImageView aimIv= (ImageView) absListView.findViewWithTag(urlMap.get(index));
                    UnifiedStyleActivity.loadUserAvatar(urlMap.get(index),urlMap.get(index),aimIv);
                }
            }
            isFirstEnter=false;
        }
        // Passes the first visible position on so the pinned header can update its title and
        // offset.
        if (absListView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) absListView).configureHeaderView(i);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Once scrolling stops, each visible member row's image is requested by URL and position
        // through WebInteractionController.loadImage.
        if(i==SCROLL_STATE_IDLE){
            for(int index=firstVisibleItem;index<(visibleItemCount+firstVisibleItem);index++){
                if(getItemViewType(index)!=0){
                    WebInteractionController.getInstance().loadImage(absListView,urlMap.get(index), index, new WebInteractionController.Function() {
                        @Override
                        public void callback(Object... objects) {

                        }
                    }, new WebInteractionController.Function() {
                        @Override
                        public void callback(Object... objects) {

                        }
                    });
                }
            }
        }
    }

    /**
     * 默认的添加好友监听器
     */
    private View.OnClickListener defaultClickAddFriendListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((UnifiedStyleActivity)mContext).startProGressDialog("正在发送添加好友请求", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            // Reads the user id that getView stored on the button. The progress dialog shown above
            // is closed on every outcome.
            final int toAddFriendId= (int) view.getTag();
            Map<String,String> postParams=new HashMap<String,String>();
            postParams.put("friendId",String.valueOf(toAddFriendId));

            // Posts friendId to "v1.0/friend/add". Success shows a dialog whose two buttons both
            // just dismiss it; failure goes to the activity's dealResultCode, and an empty result
            // only closes the progress dialog. mContext must be a UnifiedStyleActivity, since
            // every branch casts it.
            WebInteractionController.getInstance().executePostWebTask2("v1.0/friend/add", postParams, null, new WebInteractionController.OnResultListener() {
                @Override
                public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                    ((UnifiedStyleActivity)mContext).stopProgressDialog();
                    final MenuDialog2 addSuccessDialog =new MenuDialog2(mContext);
                    addSuccessDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getId()==R.id.button2){
                                addSuccessDialog.dismiss();
                            }
                            else if(v.getId()==R.id.button1){
                                addSuccessDialog.dismiss();
                            }
                        }
                    });
                    addSuccessDialog.initUI("已经向对方发送好友请求信息","确定","取消");
                    addSuccessDialog.showDialog();
                }

                @Override
                public void onNull(int errType, String errCode) {
                    ((UnifiedStyleActivity)mContext).stopProgressDialog();
                }

                @Override
                public void onFaile(int errType, String errCode) {
                    ((UnifiedStyleActivity)mContext).stopProgressDialog();
                    ((UnifiedStyleActivity)mContext).dealResultCode(errType,errCode);
                }
            });
        }
    };
}
