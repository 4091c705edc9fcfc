/*
 * A zero-height header is inserted above the inflated content and a fixed 45 dp footer below it,
 * and the content takes the rest by weight. A gesture becomes a pull only after it moves past the
 * touch slop, mostly vertically, while the content is already at its top or bottom. From then on
 * this view takes the events, resizes the header or updates the tip texts. Releasing past the
 * threshold sets the refreshing or loading flag and calls the listener. Those flags block any new
 * pull until the matching finish method clears them.
 */
package com.melmevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 上下拉刷新控件：在布局里包住一个内容子 View（ListView、GridView 或 ScrollView）。
 * 内容在顶部时下拉触发 OnHeaderRefreshListener，在底部时上拉（或点击底部提示）触发 OnFooterLoadListener。
 * 刷新或加载完成后由调用方执行 onHeaderRefreshFinish() / onFooterLoadFinish()。
 */
public class KstPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(KstPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(KstPullToRefreshView view);
	}

	/**
	 * Which pull, if any, the current gesture has started; it is reset on every down, up and
	 * cancel.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** 手指移动距离除以它，就是提示区被拉出的高度。 */
	private static final int PULL_RESISTANCE = 2;

	private KstListViewHeader mHeaderView;
	private KstListViewFooter mFooterView;
	private View mContentView;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	private boolean mPullRefreshEnable = true;
	/**
	 * Each flag is true from the moment its listener is called until the caller's finish method.
	 * While either is set, no pull or footer click starts.
	 */
	private boolean mHeaderRefreshing;
	private boolean mFooterLoading;

	/** 刷新（或加载）需要拉出的高度，也是刷新时顶部提示的高度。 */
	private final int mThreshold;
	private final int mFooterHeight;
	private final int mTouchSlop;

	private int mPullMode = PULL_NONE;
	private float mDownX;
	private float mDownY;
	/** 本次拉动的距离（已除以阻力），下拉为正，上拉为负。 */
	private int mPullDistance;

	public KstPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// At density 2, the threshold is 100 px and the footer 90 px.
		mThreshold = (int) (50 * density);
		mFooterHeight = (int) (45 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This is read before the header is added, so the layout's first child is taken as the
		// content.
		mContentView = getChildAt(0);
		if (mContentView != null) {
			// 内容占满顶部提示与底部提示之间的空间
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
			mContentView.setLayoutParams(lp);
		}

		mHeaderView = new KstListViewHeader(getContext());
		// Added at index 0 with height 0, so it stays hidden until a pull grows it.
		addView(mHeaderView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mFooterView = new KstListViewFooter(getContext());
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFooterLoad();
			}
		});
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public KstListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public KstListViewFooter getFooterView() {
		return mFooterView;
	}

	public void onHeaderRefreshFinish() {
		mHeaderRefreshing = false;
		setHeaderHeight(0);
		mHeaderView.showPulling(false);
	}

	public void onFooterLoadFinish() {
		mFooterLoading = false;
		mFooterView.showPulling(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == PULL_NONE) {
				startPullIfNeeded(ev.getX(), ev.getY());
			}
			break;
		default:
			break;
		}
		// Returning true once a pull starts takes the gesture from the content, which then gets a
		// cancel, and the rest of the gesture arrives at onTouchEvent.
		return mPullMode != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子 View 接手按下事件时，由这里跟踪整个手势
			mDownX = ev.getX();
			mDownY = y;
			mPullMode = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == PULL_NONE) {
				startPullIfNeeded(ev.getX(), y);
			} else {
				updatePull(y);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPullMode != PULL_NONE) {
				updatePull(y);
				releasePull();
			}
			mPullMode = PULL_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled pull collapses its tip, but not while a refresh or load is already
			// running.
			if (mPullMode == PULL_DOWN && !mHeaderRefreshing) {
				onHeaderRefreshFinish();
			} else if (mPullMode == PULL_UP && !mFooterLoading) {
				onFooterLoadFinish();
			}
			mPullMode = PULL_NONE;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** 竖直拉动超过系统的滑动阈值、且内容已到顶（或到底）时进入拉动状态。 */
	private void startPullIfNeeded(float x, float y) {
		float dy = y - mDownY;
		// For example, with a slop of 8 px, a move from y 100 to 110 with 3 px sideways passes,
		// while one with 12 px sideways does not.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(x - mDownX)
				|| mHeaderRefreshing || mFooterLoading || mContentView == null) {
			return;
		}
		// Only the down pull depends on mPullRefreshEnable; up pulls need just the footer listener
		// and content at the bottom.
		if (dy > 0 && mPullRefreshEnable && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullMode = PULL_DOWN;
		} else if (dy < 0 && mOnFooterLoadListener != null && isContentAtBottom()) {
			mPullMode = PULL_UP;
		}
		if (mPullMode != PULL_NONE) {
			updatePull(y);
		}
	}

	private void updatePull(float y) {
		// mDownY is kept from the down event, so the slop is part of the distance. A 240 px drag
		// gives 120, which is at or past a 100 px threshold.
		mPullDistance = (int) (y - mDownY) / PULL_RESISTANCE;
		if (mPullMode == PULL_DOWN) {
			// The header grows with the drag but never past three thresholds; the footer keeps its
			// height and only changes its text.
			setHeaderHeight(Math.max(0, Math.min(mPullDistance, mThreshold * 3)));
			mHeaderView.showPulling(mPullDistance >= mThreshold);
		} else if (mPullMode == PULL_UP) {
			mFooterView.showPulling(-mPullDistance >= mThreshold);
		}
	}

	private void releasePull() {
		if (mPullMode == PULL_DOWN) {
			if (mPullDistance >= mThreshold) {
				mHeaderRefreshing = true;
				// The header stays at threshold height with the spinner showing until
				// onHeaderRefreshFinish.
				setHeaderHeight(mThreshold);
				mHeaderView.showBusy();
				// Called synchronously during the touch event; the listener must later call
				// onHeaderRefreshFinish, or no further pull starts.
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				onHeaderRefreshFinish();
			}
		} else if (mPullMode == PULL_UP) {
			if (-mPullDistance >= mThreshold) {
				startFooterLoad();
			} else {
				onFooterLoadFinish();
			}
		}
	}

	private void startFooterLoad() {
		// Shared by a pull release and a footer click, so both obey the same one-at-a-time rule.
		if (mHeaderRefreshing || mFooterLoading || mOnFooterLoadListener == null) {
			return;
		}
		mFooterLoading = true;
		mFooterView.showBusy();
		mOnFooterLoadListener.onFooterLoad(this);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		// Setting the params again triggers a new layout, so the weighted content shrinks as the
		// header grows.
		mHeaderView.setLayoutParams(lp);
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AbsListView) {
			AbsListView list = (AbsListView) mContentView;
			// An empty list counts as at the top; otherwise the first item must be in view with
			// its top not above the top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Other views use canScrollVertically(-1), which is false when nothing is left to scroll
		// upward.
		return !mContentView.canScrollVertically(-1);
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AbsListView) {
			AbsListView list = (AbsListView) mContentView;
			int count = list.getChildCount();
			// An empty list counts as at the bottom; otherwise the last item must be in view with
			// its bottom inside the bottom padding.
			return count == 0
					|| (list.getLastVisiblePosition() == list.getCount() - 1
							&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		return !mContentView.canScrollVertically(1);
	}
}
