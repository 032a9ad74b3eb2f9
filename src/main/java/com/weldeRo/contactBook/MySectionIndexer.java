/*
 * Turns section titles and per-section counts into the flat row list used by the adapter, placing
 * each non-empty section's trimmed title before its contacts, which are taken in order from the
 * item list. It records where each title row sits, so a section index maps to a position and a
 * title position maps back to its index.
 */
package com.weldeRo.contactBook;

import android.util.Log;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class MySectionIndexer implements SectionIndexer {

	private final String[] mSections;

	private final int[] mPositions;

	public final int mCount;
	
	private List<ContactBookItem> bookItems;
	
	public List<Object> allItems = new ArrayList<>();
	
	/**
	 * sections and counts must be non-null and equal in length, and items must hold at least the
	 * sum of counts. Titles are trimmed in the caller's own array, since mSections is that array.
	 */
	public MySectionIndexer(String[] sections, int[] counts, List<ContactBookItem> items) {
		if (sections == null || counts == null) {
			throw new NullPointerException();
		}

		if (sections.length != counts.length) {
			throw new IllegalArgumentException(
					"The sections and counts arrays must have the same length");
		}
		this.bookItems = items;
		mSections = sections;
		mPositions = new int[counts.length];
		int i = 0;
		for(i=0; i < counts.length; i++){
			// A section whose count is 0 keeps -1, so it has no row and getPositionForSection
			// returns -1 for it.
			mPositions[i] = -1;
		}
		int position = 0;
		int itemPos = 0;
		for (i = 0; i < counts.length; i++) {
			if (mSections[i] == null) {
				mSections[i] = "";
			} else {
				// 去掉头尾两端的空格
				mSections[i] = mSections[i].trim();
			}
			if(counts[i]!=0){
				allItems.add(new String(mSections[i]));
				mPositions[i] = position;
				// Example: counts {2, 0, 3} give positions 0, -1 and 3, and mCount 7.
				position += counts[i] + 1;// 因为mSection[i]本身也占用了一个位置，所以要加1
				for(int j = 0; j < counts[i]; j++){
					allItems.add(bookItems.get(itemPos++));
				}
			}
			Log.i("MySectionIndexer", "counts["+i+"]:"+counts[i]);
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * 通过sectionIndex转换到当前位置 可用于快速滚动时，通过选中的字母找到列表中该字母的位置
	 * 
	 * @param sectionIndex
	 * @return section的位置
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= mSections.length) {
			return -1;
		}
		return mPositions[sectionIndex];
	}

	/**
	 * 通过当前item的位置转换到sectionindex，不是section头部的位置返回-1
	 */
	@Override
	public int getSectionForPosition(int position) {
		// A linear scan that returns -1 for contact rows and for positions out of range.
		if(position < 0 || position >= allItems.size()){
			return -1;
		}
		for(int i = 0; i < mPositions.length; i++){
			if(position == mPositions[i]){
				return i;
			}
		}
		return -1;
	}
}
