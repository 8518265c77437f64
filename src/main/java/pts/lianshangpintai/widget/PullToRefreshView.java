package pts.lianshangpintai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout around a list. A pull down while the list shows its first row calls the
 * header listener, a pull up while it shows its last row the footer listener. No pull starts while
 * a refresh runs, until its listener calls onHeaderRefreshComplete or onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mHeaderRefreshing;
	private boolean mFooterRefreshing;
	private float mDownY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getRawY();
		}
		return e.getAction() == MotionEvent.ACTION_MOVE && pull(e) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP && pull(e) > 0) {
			mHeaderRefreshing = true;
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (e.getAction() == MotionEvent.ACTION_UP && pull(e) < 0) {
			mFooterRefreshing = true;
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
		return true;
	}

	/** 1 for a pull down at the list's first row, -1 for a pull up at its last row, else 0 */
	private int pull(MotionEvent e) {
		float dy = e.getRawY() - mDownY;
		AbsListView list = (AbsListView) getChildAt(0);
		int count = list.getChildCount();
		if (mHeaderRefreshing || mFooterRefreshing || Math.abs(dy) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			return 0;
		}
		if (dy > 0 && (count == 0 || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0)) {
			return 1;
		}
		if (dy < 0 && (count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight())) {
			return -1;
		}
		return 0;
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
