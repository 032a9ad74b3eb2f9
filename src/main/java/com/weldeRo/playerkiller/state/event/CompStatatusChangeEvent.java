/*
 * Carries one title string, given at construction and returned unchanged by its getter.
 */
package com.weldeRo.playerkiller.state.event;

public class CompStatatusChangeEvent
{
	private String mShowTitle;

	public CompStatatusChangeEvent(String theTitle)
	{
		mShowTitle = theTitle;
	}

	public String getShowTitle()
	{
		return mShowTitle;
	}
}
