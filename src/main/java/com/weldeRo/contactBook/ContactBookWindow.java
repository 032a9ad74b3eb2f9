/*
 * Activity that shows the address book, swapping a contact list fragment and a search result
 * fragment in one container through showDetails. The nested Friends class holds a friend list as
 * entries that pair user info with a game record. It converts those entries into ContactBookItem
 * objects for display.
 */
package com.weldeRo.contactBook;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentTransaction;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.contactBook.fragment.ContactBookFragment;
import com.weldeRo.contactBook.fragment.ContactBookSearchFragment;
import com.weldeRo.playerkiller.DataFragment;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description
 * 通讯录
 */
public class ContactBookWindow extends UnifiedStyleActivity implements IFragmentSwitcher{
	public static class Friends{
		/**
		 * Non-static inner class, so each instance belongs to an enclosing Friends object.
		 */
		public class ContactItem{
			public String phoneNo;
		    public String nickName;
		    public String gradeId;    // 等级
		    public String avatarUrl;
		    public String sex;
		    public int userId;
		    public int loginFlag;
		    public String contactPhoneName;	
		    
		    /**
		     * Passes the fields in the constructor's parameter order; the new item derives its
		     * uppercase contact key from nickName.
		     */
		    public ContactBookItem toContactBookItem(){
		    	return new ContactBookItem(phoneNo, sex, gradeId, nickName, avatarUrl, contactPhoneName , userId ,loginFlag); 
		    }
		}
		
		public class ContactItemWithRecord{
			private ContactItem userInfo;
			private DataFragment.CompBean game;
			public ContactItem getUserInfo() {
				return userInfo;
			}
			public DataFragment.CompBean getGame() {
				return game;
			}
			
		}
		
		private List<ContactItemWithRecord> friends = new ArrayList<ContactItemWithRecord>();
		
		public List<ContactItemWithRecord> getFriends() {
			return friends;
		}
		
		/**
		 * Appends to the current list. After setFriends that is the list that was passed in, so
		 * the caller's list is changed too.
		 */
		public void addFriends(List<ContactItemWithRecord> friends) {
			this.friends.addAll(friends);
		}

		public void setFriends(List<ContactItemWithRecord> friends) {
			this.friends = friends;
		}
		
		/**
		 * A null list gives an empty result, and entries without user info are skipped. When an
		 * entry has a game record, its date, converted to a string, becomes the item's recent
		 * meeting date.
		 */
		public List<ContactBookItem> toConactBooks(){
			List<ContactBookItem> result = new ArrayList<ContactBookItem>();
			if(friends!=null){
				for(ContactItemWithRecord item : friends){
					if(item.getUserInfo()!=null){
						ContactBookItem one = item.getUserInfo().toContactBookItem();
						if(item.getGame()!=null)one.setRecentlyMeetingDate(String.valueOf(item.getGame().getDate()));
						result.add(one);
					}
				}
			}
			
			return result;
		}
		
		public void removeItem(ContactBookItem item){
			for(ContactItemWithRecord ci : friends){
				// A match needs the same userId and the same phone number, where TextUtils.equals
				// treats two nulls as equal. Breaking right after the removal stops the for-each
				// iterator before it touches the changed list, and it means only the first match
				// is removed.
				if(ci.getUserInfo() != null && ci.getUserInfo().userId == item.getUserId() && TextUtils.equals(ci.getUserInfo().phoneNo, item.getPhoneNo())){
					friends.remove(ci);
					break;
				}
			}
		}
	}
 
   
    private ModuleFragment mContactBookFragment;  //列表显示的Fragment
    private ModuleFragment mContactSearchResultFragment;
			    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactbook_layout);
       
        setTitle(getString(R.string.contactBookMainWindowTitle)); 
        // Both fragments are created on every launch. After recreation the fragment manager
        // restores the one shown.
        mContactBookFragment = new ContactBookFragment();
        mContactSearchResultFragment = new ContactBookSearchFragment();
        if (savedInstanceState == null) {
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        	ft.replace(R.id.contactBookContainer, mContactBookFragment);
        	ft.commit();
        }
    }
    
    @Override
    public void iconClickEvent() {
    	super.iconClickEvent();
    	// Closes the activity after the base handling of the title-bar icon.
    	finish();
    }
    
    @Override
    public void showDetails(int pos, boolean enterStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();  
        ModuleFragment toFragment = null;
        // Only 0 (the contact list) and 1 (the search results) select a fragment.
        switch (pos) {
		case 0:
			toFragment = mContactBookFragment;
			break;
		case 1:
			toFragment = mContactSearchResultFragment;
			break;
		default:
			break;
		}
        ft.replace(R.id.contactBookContainer, toFragment);
        // With enterStack, the switch is recorded so that back returns to the previous fragment.
        // Without it, the top back-stack entry is popped instead, so returning from search to the
        // list leaves no extra entry behind.
        if (enterStack) {
            ft.addToBackStack(null);
        } else {
            getSupportFragmentManager().popBackStack();
        }
        ft.commit();
    }
}
