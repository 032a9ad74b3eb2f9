package com.weldeRo.DAL;

import android.text.TextUtils;

import com.weldeRo.application.DBConfiguration;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactBookWindow;
import com.weldeRo.webcontroller.WebInteractionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友表 (table contact): the friend list of v1.0/pk/friends, in the server's order, keyed by userId.
 */
public class ContactRequirDAL extends BaseDAL {
	private static ContactRequirDAL instance;

	private ContactRequirDAL() {
		super(ContactDBHelper.T_CONTACT, "userId");
	}

	public static synchronized ContactRequirDAL getInstance() {
		if (instance == null) instance = new ContactRequirDAL();
		return instance;
	}

	/** The first page: replaces every stored friend. */
	public void setContacts(ContactBookWindow.Friends friends) {
		clearContact();
		insert(friends.toConactBooks(), null);
	}

	/** A later page: stored after the friends already held. */
	public void appendContacts(ContactBookWindow.Friends friends) {
		insert(friends.toConactBooks(), null);
	}

	public void clearContact() {
		requirDelContacts(null, null);
	}

	/**
	 * With fromServer, the page (start, limit) is fetched from v1.0/pk/friends and stored (page 0
	 * replaces the table). The callback gets (0, List&lt;ContactBookItem&gt;): the fetched page, or
	 * with a where clause the matching stored rows of that page; "303" gives an empty list. On a
	 * failure the stored rows are answered, or (errorCode, errorMsg) if there are none.
	 */
	@Override
	public void requirContacts(final String where, final String[] whereArgs, final int start, final int limit,
			boolean fromServer, final WebInteractionController.Function cb) {
		if (!fromServer) {
			super.requirContacts(where, whereArgs, start, limit, false, cb);
			return;
		}
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("start", String.valueOf(start));
		getParams.put("limit", String.valueOf(limit));
		getParams.put("keyword", "");
		WebInteractionController.getInstance().executeWebTask2(DBConfiguration.API_PAGE.friends, getParams, null,
				WebInteractionController.REQUEST_TYPE.JSONOBJECT_TYPE, ContactBookWindow.Friends.class,
				new WebInteractionController.OnResultListener() {
					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
						onPage(((ContactBookWindow.Friends) aim).toConactBooks());
					}

					@Override
					public void onNull(int errorCode, String errorMsg) {
						onPage(new ArrayList<ContactBookItem>());
					}

					@Override
					public void onFaile(int errorCode, String errorMsg) {
						List<ContactBookItem> stored = query(where, whereArgs, start, limit);
						if (stored.isEmpty()) cb.callback(errorCode, errorMsg);
						else cb.callback(0, stored);
					}

					private void onPage(List<ContactBookItem> page) {
						if (start == 0) clearContact();
						insert(page, null);
						if (TextUtils.isEmpty(where)) {
							cb.callback(0, page);
							return;
						}
						// The stored rows matching the clause whose user is in this page.
						List<Integer> pageIds = new ArrayList<Integer>();
						for (ContactBookItem item : page) pageIds.add(item.getUserId());
						List<ContactBookItem> matching = new ArrayList<ContactBookItem>();
						for (ContactBookItem item : query(where, whereArgs, 0, 0)) {
							if (pageIds.contains(item.getUserId())) matching.add(item);
						}
						cb.callback(0, matching);
					}
				});
	}
}
