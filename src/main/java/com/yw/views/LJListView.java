/*
 * onTouchEvent turns vertical drags into the header's height. Releasing past readyHeight starts a
 * refresh and calls onRefresh. Releasing at the end of the list after an upward drag longer than
 * readyHeight calls onLoadMore. The refreshing and loading flags block repeat calls until the
 * owner calls stopRefresh or stopLoadMore. A listener must be set before either gesture can
 * finish, because both call it directly.
 */
package com.yw.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.lkgps2.R;

/**
 * A ListView that refreshes when pulled down past its header at the top, and loads more when
 * pulled up at the bottom while its footer is enabled.
 */
public class LJListView extends ListView {

	private View header;
	private TextView headerHint;
	private TextView headerTime;
	private TextView headerCount;
	private TextView footerHint;
	private OnRefreshListener listener;
	private boolean pullRefreshEnable;
	private boolean pullLoadEnable;
	private boolean isAnimation;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private float lastY;
	/**
	 * 60 dp in pixels, the threshold for both the pull-down and the pull-up; at density 2 it is
	 * 120 px.
	 */
	private int readyHeight;

	public LJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = LayoutInflater.from(context).inflate(R.layout.lj_list_header, null);
		headerHint = (TextView) header.findViewById(R.id.header_hint);
		headerTime = (TextView) header.findViewById(R.id.header_time);
		headerCount = (TextView) header.findViewById(R.id.header_count);
		// A list row of height 0 would be measured as wrap_content, so the header sits in a frame
		// that keeps its height as set.
		LinearLayout headerFrame = new LinearLayout(context);
		// The header starts collapsed at height 0, and the drag code grows it.
		headerFrame.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The header frame is not selectable and takes list position 0, so the first data row is
		// position 1.
		addHeaderView(headerFrame, null, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.lj_list_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.footer_hint);
		footerHint.setVisibility(GONE);
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/**
	 * Off, the footer shows the given text, or nothing when it is empty.
	 */
	public void setPullLoadEnable(boolean enable, String text) {
		pullLoadEnable = enable;
		// Enabled, the footer shows the normal hint; disabled, it shows the caller's text. text is
		// read in both cases, so it must not be null.
		footerHint.setText(enable ? getContext().getString(R.string.footer_hint_normal) : text);
		footerHint.setVisibility(enable || text.length() > 0 ? VISIBLE : GONE);
	}

	/**
	 * On, the header slides back when a refresh ends instead of vanishing at once.
	 */
	public void setIsAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}

	public void setXListViewListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.header_last_time, time));
	}

	public void setCount(String count) {
		headerCount.setText(getContext().getString(R.string.refresh_amount, count));
	}

	public void stopRefresh() {
		// The flag is cleared first, so a new pull can start while the header is still sliding
		// back.
		refreshing = false;
		headerHint.setText(R.string.header_hint_normal);
		if (isAnimation) {
			// Animates from the current height down to 0, writing each frame's value through
			// setHeaderHeight.
			ValueAnimator animator = ValueAnimator.ofInt(header.getLayoutParams().height, 0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setHeaderHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		} else {
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		loading = false;
		// While loading is disabled, the footer keeps the text the caller gave.
		if (pullLoadEnable) {
			footerHint.setText(R.string.footer_hint_normal);
		}
	}

	private void setHeaderHeight(int height) {
		// The shared layout params are changed in place, and requestLayout makes the list measure
		// the header again.
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	/**
	 * A header of height 0 is left out of the layout, so the list is at its top also when the
	 * first row under the header shows from its top.
	 */
	private boolean isAtTop() {
		// When position 1 is first, child 0 is the first data row, and a top of 0 or more means it
		// shows in full.
		return getFirstVisiblePosition() == 0 || (getFirstVisiblePosition() == 1 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The height is read once per event, and the move branch updates this local copy.
		int height = header.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// downY holds for the whole gesture and measures the load-more pull. lastY moves with
			// every event and drives the header.
			downY = lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Half the finger's travel, so the header lags behind it
			if (pullRefreshEnable && !refreshing && isAtTop() && (height > 0 || dy > 0)) {
				// A 40 px downward move grows the header by 20 px, and an upward move shrinks it
				// but never below 0. The height > 0 test lets an upward drag close a half-open
				// header, while a closed header opens only on a downward move.
				height = Math.max(0, height + (int) (dy / 2));
				setHeaderHeight(height);
				headerHint.setText(height < readyHeight ? R.string.header_hint_normal : R.string.header_hint_ready);
				// Taking the event here keeps the list from scrolling while the header is pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the threshold, the header snaps to readyHeight and stays there until
			// stopRefresh. Short of it, stopRefresh collapses the header, with animation if that
			// is on.
			if (!refreshing && height >= readyHeight) {
				refreshing = true;
				setHeaderHeight(readyHeight);
				headerHint.setText(R.string.header_hint_loading);
				listener.onRefresh();
			} else if (!refreshing && height > 0) {
				stopRefresh();
			}
			// getCount includes the header and footer, so the last position is the footer. The
			// finger must also have travelled up more than readyHeight since the touch went down,
			// for example 150 px against 120.
			if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && downY - ev.getRawY() > readyHeight) {
				loading = true;
				// The footer shows the header's loading text while more rows load.
				footerHint.setText(R.string.header_hint_loading);
				listener.onLoadMore();
			}
			break;
		}
		// All other events, and moves not taken for the header, go to ListView for normal
		// scrolling.
		return super.onTouchEvent(ev);
	}

	/**
	 * Each callback leaves its flag set, so the owner must call stopRefresh or stopLoadMore before
	 * another refresh or load can fire.
	 */
	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
