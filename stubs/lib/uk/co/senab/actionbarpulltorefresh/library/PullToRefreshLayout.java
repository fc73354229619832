// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (library not served by any registry
// here). A downward drag on a child that is scrolled to its top, longer than the options' share of
// this layout's height, calls the listener once; setRefreshComplete() allows the next refresh.
// No action-bar header is drawn.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private final int touchSlop;
	private boolean pullable;
	private OnRefreshListener listener;
	private Options options = new Options();
	private boolean refreshing;
	private float downY;
	private View pulledView;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setup(boolean allChildrenArePullable, OnRefreshListener listener, Options options) {
		this.pullable = allChildrenArePullable;
		this.listener = listener;
		this.options = options;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulledView = pullable ? childAt(ev.getX(), ev.getY()) : null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return !refreshing && pulledView != null && !pulledView.canScrollVertically(-1) && ev.getY() - downY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && pulledView != null
				&& ev.getY() - downY >= options.scrollDistance * getHeight()) {
			refreshing = true;
			if (listener != null) {
				listener.onRefreshStarted(pulledView);
			}
		}
		return pullable;
	}

	private View childAt(float x, float y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}
}
