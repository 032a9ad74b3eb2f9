/*
 * Feeds a pinned-header contact list from the flat row list built by MySectionIndexer, in which
 * each section title string is followed by its ContactBookItem rows. getView inflates a title
 * layout or a contact row by view type, and shows a cached avatar bitmap for the row's position or
 * else a default picture. As the list's scroll listener, it records the visible range in onScroll
 * and loads avatars for the visible contact rows, once on first display and again each time
 * scrolling goes idle, storing the results in bCache. It also calls the continue-load listener
 * when an idle list shows its last row, and answers the pinned header's state and title queries.
 */
package com.weldeRo.contactBook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.component.CallCompoment;
import com.weldeRo.toolBox.customListView.PinnedHeaderListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,AbsListView.OnScrollListener{
	
	protected List<ContactBookItem> mList;
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private MySectionIndexer mIndexer;
	private IContinueLoad continueLoadListener;
	
	private int mLocationPosition = -1;
	
	/**
	 * Set by the constructor and replaced by any parent passed to getView; it is the view handed
	 * to every avatar load.
	 */
	private ListView parentLv;
	
	public static class ViewHolder {
		public TextView group_title;
		public TextView city_name;
		public ImageView callIv;
	}
	
	/**
	 * Last range reported by onScroll; onScrollStateChanged uses it to choose which positions get
	 * avatar loads.
	 */
	int firstVisibleItem;
	int visibleItemCount;
	/**
	 * Maps a list position to the avatar URL recorded when that position was bound in getView; a
	 * null URL is stored as the string "null" by String.valueOf.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,String> urlMap = new HashMap<Integer,String>();
	/**
	 * Bitmaps from the load callback, keyed by the position given to loadImage, so getView can
	 * show a position's avatar in whatever recycled view it binds.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,Bitmap> bCache = new HashMap<Integer,Bitmap>();
	/**
	 * Each container here has its request cancelled whenever the scroll state is not idle.
	 */
	List<ImageLoader.ImageContainer> ics = new ArrayList<>();
	/**
	 * Stays true until onScroll first reports visible rows, so the first-display avatar load runs
	 * only once.
	 */
	boolean isFirstEnter = true;
	
	public void setContinueLoadListener(IContinueLoad continueLoadListener){
		this.continueLoadListener = continueLoadListener;
	}
	
	public ContactListAdapter(List<ContactBookItem> list, MySectionIndexer indexer,
			Context context,ListView lv) {
		this.parentLv = lv;
		this.mList = list;
		this.mIndexer = indexer;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public MySectionIndexer getIndexer() {
		return mIndexer;
	}
	
	@Override
	public int getCount() {
		// Counts title rows as well as contacts, e.g. sections holding 3 and 1 contacts give 6.
		return mIndexer.allItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mIndexer.allItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a section title row and type 1 is a contact row; getItemViewType picks 0
		// exactly when the position starts a section.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int section = mIndexer.getSectionForPosition(position);
		return section >= 0 ? 0 : 1;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View view, ViewGroup arg2) {
		// The cast assumes the parent is a ListView.
		if(arg2!=null){
			parentLv = (ListView)arg2;
		}
		// A recycled view is reused as it is, and only a new view is inflated; a new contact row
		// gets a height of 90 times BaseApplication.heightRate, e.g. a rate of 1.5 gives 135.
		if (view == null) {
			if(getItemViewType(position)==0){
				view = mInflater.inflate(R.layout.view_contactlistheader_layout, null);
			}else{
				view = mInflater.inflate(R.layout.view_origin_contact_item, null);
				LinearLayout ll = (LinearLayout)view.findViewById(R.id.contactBookContentItemLayout);
				((ImageView)view.findViewById(R.id.contactBookAvatarIv)).setImageResource(R.drawable.ic_default_avatarpic);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)ll.getLayoutParams();
				p.height = (int) (90.0f*BaseApplication.heightRate);
				ll.setLayoutParams(p);
			}
		}
		if(getItemViewType(position)==1){
			ImageView ivPho = (ImageView)view.findViewById(R.id.contactBookAvatarIv);
			ImageView ivCall = (ImageView)view.findViewById(R.id.contactBookCallIv);
			final ContactBookItem bean = (ContactBookItem)mIndexer.allItems.get(position);
			// The call button reads the number back from its own tag when clicked.
			ivCall.setTag(bean.getContactPhoneNo());
			ivCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String no = (String) v.getTag();
					CallCompoment.callSomeone(mContext, no);
				}
			});
			// Recording the URL here is what lets later scroll loads fetch a position's avatar; a
			// position never bound has no entry.
			urlMap.put(position, String.valueOf(bean.getAvatarUrl()));
			ivPho.setTag(String.valueOf(bean.getAvatarUrl()));
			// Without a cached bitmap the default picture is set, so a recycled row does not keep
			// the avatar of the contact it showed before.
			if(bCache.containsKey(position)&&bCache.get(position)!=null){
				ivPho.setImageBitmap(bCache.get(position));
			}else{
				ivPho.setImageResource(R.drawable.ic_default_avatarpic);
			}
		}
		final Object entry = mIndexer.allItems.get(position);
		Log.v("ContactListAdapter : getView", "postion : "+position+" object : "+entry);
		if (getItemViewType(position)==0) {
			((TextView) view.findViewById(R.id.group_title)).setText((String) entry);
		}else{
			// Shows the nickname followed by the level name; tapping it opens the person dialog
			// for that contact's user id.
			final TextView groupTv = (TextView) view.findViewById(R.id.contactBookNickAndLevelTv);
			((TextView) view.findViewById(R.id.contactBookNickAndLevelTv))
			.setText(((ContactBookItem) entry).getNickName()+
					CompBeanParase.getLevelCodeName(((ContactBookItem) entry)));
			groupTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PersonInfoDialog dialog = new PersonInfoDialog(mContext,
							String.valueOf(((ContactBookItem)entry).getUserId()),
							false, null);
					dialog.showDialog();
				}
			});
			// With no meeting date the time stays empty; otherwise the date string is parsed as a
			// long, and Long.valueOf throws on non-numeric text.
			String time = "";
			if(((ContactBookItem) entry).getRecentlyMeetingDate()!=null){
				time = DateConvert.getFormatDate2(Long.valueOf(((ContactBookItem) entry).getRecentlyMeetingDate()));
			}
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)groupTv.getLayoutParams();
			// With no date the date view is hidden and the name takes weight 2; with a date both
			// are shown and the name takes weight 1.
			if(TextUtils.isEmpty(time)){
				view.findViewById(R.id.contactBookDateTv).setVisibility(View.GONE);
				p.weight = 2.0f;
			}else{
				view.findViewById(R.id.contactBookDateTv).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.contactBookDateTv)).setText(time);
				p.weight = 1.0f;
			}
			groupTv.setLayoutParams(p);
		}
		return view;
	}

	/**
	 * 计算头部处于什么状态：0 隐藏，1 显示，2 被下一个section向上推
	 * */
	@Override
	public int getPinnedHeaderState(int position) {
		// A negative position hides the header.
		if (position < 0) {
			return 0;
		}
		int realPosition = position;
		// A stored location hides the header only when the same position is queried again; a query
		// for any other position clears it.
		if (mLocationPosition != -1) {
			if (mLocationPosition == realPosition) {
				return 0;
			} else {
				mLocationPosition = -1;
			}
		}
		// Example: headers at 0 and 4 give state 2 at position 3, the last row of the first
		// section.
		// 还包括下一种状态，下一个section的区域，这个时候头部 状态移动，把Section向上推。
		if (mIndexer.getSectionForPosition(realPosition + 1) >= 0) {
			return 2;
		}
		return 1;
	}
	
	@Override
	public void configurePinnedHeader(View header, int sel, int alpha) {
		String title;
		// For a contact row the title is the first character of getContact(), e.g. "Alice" gives
		// "A"; substring throws if that string is empty.
		if (mIndexer.getSectionForPosition(sel) == -1) {
			// 说明此位置的item不是头部
			title = ((ContactBookItem) mIndexer.allItems.get(sel)).getContact()
					.substring(0, 1);
		} else {
			title = (String) mIndexer.allItems.get(sel);
		}
		((TextView) header.findViewById(R.id.group_title)).setText(title);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only an idle list triggers more loading, and only when its last visible row is the
		// adapter's last row.
		if(scrollState == SCROLL_STATE_IDLE){
			if(view.getLastVisiblePosition()==view.getCount()-1
					&&continueLoadListener!=null){
				continueLoadListener.continueLoad();
			}
			// Loads avatars for the range saved by onScroll, skipping title rows, e.g. first 5 and
			// count 4 covers positions 5 to 8; the second callback puts the bitmap into bCache
			// under the position given as objs[0].
			for (int i = firstVisibleItem; i < visibleItemCount + firstVisibleItem; i++) {
				if(getItemViewType(i) != 0){
					WebInteractionController.getInstance().loadImage(
							parentLv,urlMap.get(i), i,
							new WebInteractionController.Function() {
								
								@Override
								public void callback(Object... objs) {
									
								}
							},
							new WebInteractionController.Function() {
								
								@Override
								public void callback(Object... objs) {
									bCache.put((Integer)objs[0], (Bitmap) objs[1]);
								}
							});		
				}
			}
		}else{
			// While the list is scrolling or flinging, every pending container in ics is
			// cancelled.
			for(ImageLoader.ImageContainer ic:ics){
				ic.cancelRequest();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// Loads the first screen of avatars here, so they can appear before any scroll comes to
		// rest.
		if (isFirstEnter && visibleItemCount > 0) {
			// load the avatars of the visible items on first display
			for (int i = firstVisibleItem; i < visibleItemCount + firstVisibleItem; i++) {
				if(getItemViewType(i) != 0){
					
					WebInteractionController.getInstance().loadImage(
							parentLv,urlMap.get(i), i,
							new WebInteractionController.Function() {
								
								@Override
								public void callback(Object... objs) {
									
								}
							},
							new WebInteractionController.Function() {
								
								@Override
								public void callback(Object... objs) {
									bCache.put((Integer)objs[0], (Bitmap) objs[1]);
								}
							});		
				}
			}
			isFirstEnter = false;
		}
		// Repositions the pinned header on every scroll event.
		if (view instanceof PinnedHeaderListView){
			((PinnedHeaderListView)view)
					.configureHeaderView(firstVisibleItem);
		}

	}
	
}
