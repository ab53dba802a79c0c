/*
 * Adapts LJListView to a one-method listener: pull-to-refresh is switched on, load-more calls are
 * ignored, and onRefreshComplete ends the refresh.
 */
package com.yw.audio;

import android.content.Context;
import android.util.AttributeSet;

import com.yw.views.LJListView;

/**
 * The voice lists: pulled down at the top, they ask for older clips; no load-more footer.
 */
public class MListView extends LJListView {

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
	}

	/**
	 * Wraps the caller's listener, forwarding onRefresh and dropping onLoadMore.
	 */
	public void setOnRefreshListener(final OnRefreshListener listener) {
		setXListViewListener(new LJListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
