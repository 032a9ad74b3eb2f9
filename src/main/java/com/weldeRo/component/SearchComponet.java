/*
 * Drives a search bar built from an existing view tree. Typing reveals a commit row whose prompt
 * echoes the text, and clicking that prompt hands the text and a completion callback to the
 * registered ISearchOption. The cancel text forwards onCancel. currentSearchState blocks a second
 * submission while one is in flight, and the callback either marks the search finished or returns
 * to preSearch.
 */
package com.weldeRo.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

/**
 * 搜索组件
 */
public class SearchComponet implements View.OnClickListener, TextWatcher {
	private TextView cancelSearchTv;
	private EditText searchInputEt;
	private TextView searchPromptTv;
	private LinearLayout searchCommitLayout;

	/**
	 * Without a listener, cancel and commit clicks have no effect and the state stays unchanged.
	 */
	public ISearchOption searchOptionListener;

	private enum SearchState {
		preSearch, searching, seachFinish, searchFail;
	}

	/**
	 * Only preSearch, seachFinish and searchFail accept a new submission. The state stays at
	 * searching until the callback passed to onSearch runs.
	 */
	private SearchState currentSearchState = SearchState.preSearch;
	private View searchRootView;
	/** 当前搜索的关键字 */
	private String curKeyword = "";

	public interface ISearchOption {
		/**
		 * 取消时的回调
		 */
		void onCancel();

		/**
		 * 点击key时搜索时的回调
		 * 
		 * @param searchText
		 *            提交按钮被点击时输入的文字
		 * @param sCallBack
		 *            搜索结束后的回调
		 */
		void onSearch(String searchText, WebInteractionController.Function sCallBack);
	}

	/**
	 * @param searchRootView所有search组件的根布局
	 */
	public SearchComponet(View searchRootView) {
		this.searchRootView = searchRootView;
		cancelSearchTv = (TextView) searchRootView
				.findViewById(R.id.cancelSearchTv);
		cancelSearchTv.setOnClickListener(this);
		searchInputEt = (EditText) searchRootView
				.findViewById(R.id.contactSearchEditText2);
		// The field is cleared before the watcher is attached, so this reset does not trigger
		// afterTextChanged.
		searchInputEt.setText(null);
		searchInputEt.setFocusableInTouchMode(true);
		searchInputEt.requestFocus();
		searchInputEt.addTextChangedListener(this);
		searchCommitLayout = (LinearLayout) searchRootView
				.findViewById(R.id.SearchBottomLayout);
		searchPromptTv = (TextView) searchRootView
				.findViewById(R.id.SearchCommitPromptTv);
		searchPromptTv.setOnClickListener(this);
		InputMethodManager imm = (InputMethodManager) searchInputEt
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchInputEt, 0);
	}

	/**
	 * 设置搜索框的提示信息
	 * 
	 * @param hint 显示的提示信息
	 */
	public void setInputHint(String hint) {
		searchInputEt.setHint(hint);
	}

	/**
	 * 返回当前搜索组件的关键字
	 * 
	 * @return当前搜索组件的关键字
	 */
	public String getCurKeyword() {
		return this.curKeyword;
	}

	/**
	 * 显示软键盘
	 */
	public void showSoftInput() {
		 
		// The field is made focusable and focused first so that the input method has a focused
		// view to show the keyboard for.
		searchInputEt.setFocusableInTouchMode(true);
		searchInputEt.requestFocus();
		InputMethodManager imm = (InputMethodManager) searchInputEt
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchInputEt, 0);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) searchInputEt
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInputEt.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 设置搜索组件取消及搜索点击时的监听
	 * 
	 * @param searchOptionListener
	 *            搜索组件取消及搜索点击时的监听
	 */
	public void setOnSearchOptionListener(ISearchOption searchOptionListener) {
		this.searchOptionListener = searchOptionListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelSearchTv:
			 
			if (null != searchOptionListener) {
				searchOptionListener.onCancel();
			}
			break;
		case R.id.SearchCommitPromptTv:
			 
			// A click that arrives while a search is already in flight is ignored, so one
			// submission cannot be sent twice.
			if (currentSearchState == SearchState.preSearch
					|| currentSearchState == SearchState.seachFinish
					|| currentSearchState == SearchState.searchFail) {
				 
				if (null != searchOptionListener) {
					currentSearchState = SearchState.searching;
					// Recorded when the search starts, so it holds the last submitted text even if
					// that search fails.
					curKeyword = searchInputEt.getText().toString();
					searchOptionListener.onSearch(searchInputEt.getText()
							.toString(), new WebInteractionController.Function() {

						@Override
						public void callback(Object... arg0) {
							int resultCode = (Integer) arg0[0];
							// The keyboard is hidden whatever the result code is.
							hideSoftInput();
							// Code 0 hides the commit row until the text changes again. Any other
							// code returns to preSearch, so the same text can be submitted again.
							if (resultCode == 0) {
								currentSearchState = SearchState.seachFinish;
								searchCommitLayout.setVisibility(View.GONE);
							} else {
								currentSearchState = SearchState.preSearch;
							}
						}
					});
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Required by TextWatcher but left empty; only afterTextChanged reacts to edits.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		 
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 
	}

	@Override
	public void afterTextChanged(Editable s) {
		 
		// An empty field hides the commit row. Otherwise the row is shown and the prompt is
		// rebuilt from the SearchCommitPrompt format string, with the current text as its
		// argument. This also brings the row back after a successful search has hidden it.
		if (s.length() == 0) {
			searchCommitLayout.setVisibility(View.GONE);
		} else {
			searchCommitLayout.setVisibility(View.VISIBLE);
			searchPromptTv.setText(BaseApplication.getInstance().getString(
					R.string.SearchCommitPrompt, s.toString()));
		}
	}
}
