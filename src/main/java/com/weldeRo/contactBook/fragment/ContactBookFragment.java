/*
 * Shows the user's friends as an alphabetically grouped, swipeable list that is loaded page by
 * page from the "v1.0/pk/friends" web task. onResume starts a load from offset 0 on first display
 * or when a refresh event is pending. Each page's callback appends to myContacts, mirrors the page
 * into ContactRequirDAL, and rebuilds the adapter and section indexer through setAdapter. The
 * adapter asks for further pages through continueLoad, which starts at currentIndex and is blocked
 * while isCurrentExe marks a request as outstanding. Swiping a row offers deletion, which posts
 * "v1.0/friend/remove" and, on success, drops the friend from the lists, the offset and the DAL.
 */
package com.weldeRo.contactBook.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.weldeRo.DAL.ContactRequirDAL;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.BladeView;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactBookWindow;
import com.weldeRo.contactBook.ContactListAdapter;
import com.weldeRo.contactBook.IContinueLoad;
import com.weldeRo.contactBook.MySectionIndexer;
import com.weldeRo.toolBox.customListView.SwipeMenu;
import com.weldeRo.toolBox.customListView.SwipeMenuCreator;
import com.weldeRo.toolBox.customListView.SwipeMenuItem;
import com.weldeRo.toolBox.customListView.SwipeMenuWithHeaderListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the home page show of the all the user's contact book<br>
 */
public class ContactBookFragment extends ModuleFragment implements IContinueLoad {

	protected static final int QUERY_CITY_FINISH = 12;
	protected static final String TAG = null;
	/**
	 * Letter lookup table in the same order as sections, so a character's index here is its
	 * section number; '#' sits at 0 and also collects every character not found.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Page size sent as "limit" on every page request.
	 */
	private static final int DEFAULT_PAGE_COUNT = 30;
	public static final String ENTER_ACTION = "action";
	/**
	 * Checked in onResume; the search fragment sets it after a deletion so that this list reloads
	 * from the first page.
	 */
	public static final String KEY_REFRESH_EVENT = "refresh_action";
	private SwipeMenuWithHeaderListView mListView;

	private ContactListAdapter mAdapter;
	private View mainFace;
    /**
     * Last page parsed from the server; removeContact also removes deleted items from it.
     */
    private ContactBookWindow.Friends mContacts;
    /**
     * Every item received since the last reload, in load order until setAdapter sorts it in place;
     * this is the list the adapter shows.
     */
    private List<ContactBookItem> myContacts = new ArrayList<>();
	private MySectionIndexer mIndexer;
	/**
	 * Items per section, same length and order as sections; rebuilt on every setAdapter call.
	 */
	private int[] counts;
	/**
	 * Offset of the next page, equal to the items received since the last reload minus deletions;
	 * 0 also means nothing has loaded yet, which makes onResume load.
	 */
	private int currentIndex = 0;
    // 所有的首字母
	private String[] sections = new String[] { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * True from issuing a page request until its current-generation response arrives.
	 */
	private boolean isCurrentExe = false;
	/**
	 * Bumped on every reload from the first page; responses of requests issued before it are
	 * dropped.
	 */
	private int loadGeneration = 0;

	// reload the contact book after a failed or empty load
	View.OnClickListener reLoadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showLoadingFace(getString(R.string.ContactBookLoadingListInfo));
			// Retries from the current offset, so a failed later page is requested again instead
			// of reloading everything; the generation is not bumped here.
			getContactBook(String.valueOf(currentIndex), String.valueOf(DEFAULT_PAGE_COUNT));
		}
	};

	@Override
	public View getMainFace() {
		return null;
	}

	@Override
	public String getTheme() {
		return null;
	}

	@Override
	public void onModuleStart() {
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is reused across onCreateView calls (it holds the loaded list) and must be
		// detached from its old parent first, as a view can have only one parent. Only the first
		// call inflates and wires it.
		if (mainFace != null) {
			// 移除上次添加的mainFace，防止改变位置的时候view的多次添加
			if (mainFace.getParent() != null) ((ViewGroup) mainFace.getParent()).removeView(mainFace);
		} else {
			mainFace = inflater.inflate(R.layout.fragment_contactbook_layout, null);
			mainFace.findViewById(R.id.searchOutterLayout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toSearchFragmentForeplay(mainFace);
				}
			});
			setViews(mainFace.findViewById(R.id.getContactLoadingLayout), mainFace.findViewById(R.id.getContactFailLayout), mainFace.findViewById(R.id.mListView));
			findView();
		}
		return mainFace;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		actionBackFromSearch();
		// Loads only on the first resume or when a refresh event is pending (then from the first
		// page again); the event is cleared once the request is issued.
		if (currentIndex == 0 || checkRefreshEvent(KEY_REFRESH_EVENT)) {
			currentIndex = 0;
			loadGeneration++;
			isCurrentExe = true;
			// Cleared before the request because each page's callback appends to this list.
			myContacts.clear();
			showLoadingFace(getString(R.string.ContactBookLoadingListInfo));
			// 请求服务器获取好友列表
			getContactBook(String.valueOf(currentIndex), String.valueOf(DEFAULT_PAGE_COUNT));
			delRefreshEvent(KEY_REFRESH_EVENT);
		}
	}
	@Override
	protected void actionBehindForeplay() {
		// 当抽屉打开的时候，返回键行为
		if (mAttachActivity instanceof IFragmentSwitcher) {
			((IFragmentSwitcher) mAttachActivity).showDetails(1, true);
		}
	}

    /**
     * get contact book
     * @param start the first friend you want to know
     * @param limit the maximum number you want to know
     */
	private void getContactBook(String start, String limit) {
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("start", start);
		getParams.put("limit", limit);
		getParams.put("keyword", "");
		// Captured at issue time; the callback compares it with the field to detect a reload made
		// in between.
		final int generation = loadGeneration;
		WebInteractionController.getInstance().executeWebTask("v1.0/pk/friends", getParams, null, "jsonobject_t", new WebInteractionController.Function() {

			@Override
			public void callback(Object... obj) {
				// A stale response returns before touching isCurrentExe, so the flag stays with
				// the newer request.
				if (generation != loadGeneration) return;
				// obj[0] is the transport error code, 0 on success; the server's own result code
				// is checked separately below, "0" meaning success.
				int errCode = (Integer) obj[0];
                isCurrentExe = false;
				if (errCode == 0) {
					showNormalFace();
					WebInteractionController.WebInteractionResult resJson = (WebInteractionController.WebInteractionResult) obj[1];
					try {
						String resultCode = resJson.getResultCode();
						if ("0".equals(resultCode)) {
                            JSONObject body = resJson.getResultBody();
                            mContacts = (ContactBookWindow.Friends) JsonUtil.jsonToObject(body, ContactBookWindow.Friends.class);
                            // An empty first page means the user has no friends; an empty later
                            // page only marks the end of the list, so the rows already shown stay.
                            if (mContacts.toConactBooks().size() == 0 && currentIndex == 0) {
                                showLoadFailFace(reLoadListener, 2, getString(R.string.ContactBooKloadNullInfo));
                            }else {
                                if (mContacts.toConactBooks().size() != 0) {
                                    // store it to database
                                    if (currentIndex == 0)
                                        ContactRequirDAL.getInstance().setContacts(mContacts);
                                    else
                                        ContactRequirDAL.getInstance().appendContacts(mContacts);
                                    // Example: after two pages of 30 items currentIndex is 60, so
                                    // the next continueLoad asks for start=60.
                                    currentIndex = currentIndex + mContacts.toConactBooks().size();
                                    myContacts.addAll(mContacts.toConactBooks());
                                    // Rebuilds the adapter and indexer from the whole accumulated
                                    // list, not just the new page.
                                    setAdapter(myContacts);
                                }

                                // Reached for non-empty pages and for empty later pages; it
                                // changes the face only while myContacts is still empty.
                                handlerSelfContact();
                            }
						} else {
							showLoadFailFace(reLoadListener, 1, getString(R.string.ContactBookLoadFailInfo));
						}
					} catch (JSONException e) {
						showLoadFailFace(reLoadListener, 1, getString(R.string.ContactBookLoadFailInfo));
						e.printStackTrace();
					}
				} else {
					// Transport failure shows the same type-1 fail face as a bad result code.
					showLoadFailFace(reLoadListener, 1, selfGetString(R.string.ContactBookLoadFailInfo));
				}
			}
		});
	};


	/**
	 * judge is have friend contact
	 */
	private void handlerSelfContact() {
		if (myContacts == null || myContacts.size() == 0) {
			showLoadFailFace(reLoadListener, 2, getString(R.string.ContactBooKloadNullInfo));
		} 
	}

	@SuppressWarnings("unchecked")
	private void findView() {
		mListView = (SwipeMenuWithHeaderListView) mainFace.findViewById(R.id.mListView);
		BladeView mLetterListView = (BladeView) mainFace.findViewById(R.id.mLetterListView);
		mLetterListView.setOnItemClickListener(new BladeView.OnItemClickListener() {

			@Override
			public void onItemClick(String s) {
				if (s != null && mIndexer != null) {
					// The tapped letter's index in ALL_CHARACTER is its section number, e.g. "C"
					// gives 3.
					int section = ALL_CHARACTER.indexOf(s);
					// 如果有该字母索引才执行
					int position = mIndexer.getPositionForSection(section);
					Log.i(TAG, "s:" + s + ",section:" + section + ",position:" + position);
					// -1 means the section has no entries, and the list stays where it is.
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});
	}

	/**
	 * set up the adapter to the layout
	 * @param list
	 */
	private void setAdapter(List<ContactBookItem> list) {
        if (list.size() != 0) {
            showNormalFace();
            // 初始化数据
            counts = new int[sections.length];
            for (ContactBookItem city : list) {
                if (city.getNickName() == null || "".equals( city.getNickName()) ){
                    city.setNickName(String.valueOf(city.getUserId())) ;
                }
                // Requires a non-empty contact string, as substring(0, 1) throws on "". Characters
                // outside ALL_CHARACTER, lowercase ones included, count under '#': "zoe" adds 1 to
                // counts[0].
                String firstCharacter = city.getContact().substring(0, 1);
                // 第0位存放#的数量，这也正好对应了#在字符串中的索引位置。
                int index = ALL_CHARACTER.indexOf(firstCharacter);
                if (-1 == index) {
                    counts[0] += 1;
                } else {
                    counts[index] += 1;
                }
            }
            // 插入字母排序
            Collections.sort(list, new MyComparator());
            // 初始化indexer
            mIndexer = new MySectionIndexer(sections, counts, list);
            // 将数据和indexer放入listview中
            mAdapter = new ContactListAdapter(list, mIndexer, mAttachActivity, mListView);
            // Registers this fragment as the adapter's IContinueLoad, the path by which it asks
            // for the next page.
            mAdapter.setContinueLoadListener(this);
            mListView.setAdapter(mAdapter);

            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            mAttachActivity);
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
            mListView.setMenuCreator(creator);
            mListView
                    .setOnMenuItemClickListener(new SwipeMenuWithHeaderListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                       int index) {
                            final Object obj = mAdapter.getItem(position);
                            // Only contact rows can be deleted; for any other object from getItem
                            // the swipe is consumed without a dialog.
                            if (obj instanceof ContactBookItem) {
                                final MenuDialog dialog = new MenuDialog(mAttachActivity);
                                dialog.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // button2 confirms: the server delete starts and the
                                        // dialog closes without waiting for the result.
                                        if (v.getId() == R.id.button2) {
                                            removeContact(String.valueOf(((ContactBookItem) obj).getUserId()), obj);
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

            // The adapter also acts as the scroll listener; the pinned header is inflated with the
            // list as parent for its layout params but not attached to it.
            mListView.setOnScrollListener(mAdapter);
            LayoutInflater inflater = LayoutInflater.from(mAttachActivity);
            View layout = inflater.inflate(R.layout.list_group_item, mListView, false);
            mListView.setPinnedHeaderView(layout);
        } else {
            showLoadFailFace(reLoadListener, 2, getString(R.string.ContactBooKloadNullInfo));
        }
	}

	private void removeContact(String mContactBookId, final Object obj) {
		// Built now so the DAL delete after the server's success matches the "userId = ?" clause
		// with this id.
		final String[] whereArgs = new String[] { mContactBookId };
		showProGress("正在删除");
        final Map<String, String> postParams = new HashMap<>();
        postParams.put("friendId", mContactBookId);
        currentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/friend/remove", postParams, new WebInteractionController.Function() {
            @Override
            public void callback(Object... objects) {
                int errCode = (Integer) objects[0];
                hideProGress();
                if (errCode == 0) {
                    // This POST returns the raw response string, so it is parsed into a
                    // WebInteractionResult here, unlike the page load.
                    String resStr = (String) objects[1];
                    try {
                        JSONObject resJson = new JSONObject(resStr);
                        WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(resJson, WebInteractionController.WebInteractionResult.class);
                        if ( "0".equals(result.getResultCode()) ) {
                            // The same object taken from the adapter is removed from both the
                            // accumulated list and the last page.
                            myContacts.remove(obj);
                            mContacts.removeItem((ContactBookItem)obj);
                            // the server's list is one shorter: the next page starts one earlier
                            currentIndex--;
                            // If this was the last friend, setAdapter with the empty list shows
                            // the no-friends face.
                            setAdapter(myContacts);
                            // del own table
                            ContactRequirDAL.getInstance().
                                    requirDelContacts("userId = ?", whereArgs);

                        }else
                            ((UnifiedStyleActivity)mAttachActivity).dealResultCode(result.getResultCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ((UnifiedStyleActivity) mAttachActivity).handInternalError((VolleyError) objects[1]);
                }
            }
        });
	}

	@Override
	public void continueLoad() {
        // Ignores scroll-triggered requests while one is outstanding, so the same offset is not
        // fetched twice.
        if (!isCurrentExe) {
            isCurrentExe = true;
            getContactBook(String.valueOf(currentIndex), String.valueOf(DEFAULT_PAGE_COUNT));
        }
	}

	/**
	 * sort the arrayList
	 *
	 */
	public static class MyComparator implements Comparator<ContactBookItem> {
		/**
		 * Orders by the section of the first character of getContact(), then by that character, so
		 * equal initials compare as 0; both items must have a non-empty contact string.
		 */
		@Override
		public int compare(ContactBookItem city1, ContactBookItem city2) {
            // Fills a missing nickname with the user id as a side effect of sorting; because of
            // the else-if, at most one of the two items changes per call.
            if (city1.getNickName() == null || "".equals( city1.getNickName()) ) {
                city1.setNickName(String.valueOf(city1.getUserId()));
            }
            //判断为空的情况
            else if (city2.getNickName() == null || "".equals( city2.getNickName()) ){
                city2.setNickName(String.valueOf(city2.getUserId())) ;
            }
            String c1 = city1.getContact().substring(0, 1);
            String c2 = city2.getContact().substring(0, 1);
            // Math.max maps not-found (-1) to section 0, matching how setAdapter counts; e.g. "z"
            // and "#" both land in 0 and are then ordered by the character.
            int s1 = Math.max(0, ALL_CHARACTER.indexOf(c1));
            int s2 = Math.max(0, ALL_CHARACTER.indexOf(c2));
            // Both section numbers lie in 0..26, so the subtraction cannot overflow.
            return s1 != s2 ? s1 - s2 : c1.compareTo(c2);

		}
	}


}
