/*
 * Adds pull-to-refresh to a ListView through one header row that also holds a progress bar and a
 * load-more text. The header is measured once and hidden by a negative top padding equal to its
 * height. Once setonRefreshListener enables it, onTouchEvent follows a drag begun at the top,
 * lowering the header by a third of the finger distance while state steps among DONE,
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing past the threshold enters REFRESHING and calls
 * the listener; onRefreshComplete must then be called to hide the header.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

public class XNListView extends ListView implements AbsListView.OnScrollListener {

	/******************************* 刷新相关 ***********************************************/
	//专门用来判断 是否为拖动下拉
	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();
	//the inflater used to load the header layout
	private LayoutInflater inflater;
	/**
	 * the header view of this layout
	 */
	private LinearLayout headerView;

	/**
	 * the header view's measured width and height; the height is used for the padding adjustment
	 */
	private int headerWidth;
	/**
	 * The height is both the hidden offset and the pull threshold: the finger must travel three
	 * times this value to reach RELEASE_TO_REFRESH.
	 */
	private int headerHeight;

	/**
	 * index of the first visible item
	 */
	private int firstItemIndex;

	/**
	 * set once the header has been pulled past its full height
	 */
	private boolean refreshing;

	/**
	 * the current pull-to-refresh state
	 */
	private int state;
	// 加载更多的进度条与文字显示
	private ProgressBar progressBar;
	private TextView loadMoreText;

	/**
	 * the startY of the touch event
	 */
	private int startY;

	/**
	 * used to check if it is pulling down now
	 */
	private boolean pulling;

	/**
	 * the listener to do stuff when the list view is refreshing, it will be used
	 * when the refreshing happened
	 */
	private OnRefreshListener refreshListener;
	/**
	 * False until setonRefreshListener is called; until then touches go straight to ListView.
	 */
	private boolean refreshEnabled;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public int getFirstItemIndex() {
		return firstItemIndex;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public XNListView(Context context) {
		super(context);
		initView(context);
	}
	public XNListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 取消滑动时背景显示黑色
		setCacheColorHint(context.getResources().getColor(R.color.xn_transparent));
		//初始化组件
		inflater = LayoutInflater.from(context);

		initHeaderView();

		setOnScrollListener(this);
		state = STATE_DONE;
		refreshEnabled = false;
	}
	private void initHeaderView() {
		headerView = (LinearLayout) inflater.inflate(R.layout.xn_listview_head, null);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_loadmore);
		loadMoreText = (TextView) headerView.findViewById(R.id.tv_loadmore);
		measureView(headerView);

		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// Negative top padding equal to the height pushes the header content out of view while its
		// row stays in the list.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();


		addHeaderView(headerView, null, false);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header is position 0, so pulls start only while it is the first visible row.
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(refreshEnabled){//判断是否可以下拉刷新
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !pulling) {
					pulling = true;
					startY = (int) ev.getY();
				}
				downPoint.x = ev.getX();
				downPoint.y = ev.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Releasing during REFRESHING or LOADING changes nothing; from PULL_TO_REFRESH the
				// header springs back to DONE, and from RELEASE_TO_REFRESH it enters REFRESHING
				// and the listener is called once.
				if (state != STATE_REFRESHING && state != STATE_LOADING) {
					if (state == STATE_PULL_TO_REFRESH) {
						state = STATE_DONE;
						onStateChanged(1);
					}
					if (state == STATE_RELEASE_TO_REFRESH) {
						state = STATE_REFRESHING;
						onStateChanged(2);
						notifyRefresh();
					}
				}
				pulling = false;
				refreshing = false;
				if(downPoint.x == currentPoint.x && downPoint.y > currentPoint.y){
					// 向上拖动时不做处理
				}

				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// A drag that began mid-list can still start a pull once the list reaches the top;
				// startY is taken at that moment.
				if (!pulling && firstItemIndex == 0) {
					pulling = true;
					startY = tempY;

				}
				if (state == STATE_REFRESHING || state == STATE_LOADING) {
					break;
				}
				if (pulling) {
					if (state == STATE_RELEASE_TO_REFRESH) {
						if ((tempY - startY) / 3 < headerHeight && (tempY - startY) > 0) {
							state = STATE_PULL_TO_REFRESH;
							onStateChanged(3);
						} else if (tempY - startY <= 0) {
							state = STATE_DONE;
							onStateChanged(4);
						}
					}

					if (state == STATE_PULL_TO_REFRESH) {
						// With headerHeight 60, a 100 px drag gives 100 / 3 = 33, below 60, so
						// state stays PULL_TO_REFRESH with top padding -60 + 33 = -27; at 180 px
						// it reaches 60, switches to RELEASE_TO_REFRESH and padding becomes 0;
						// moving back to or above startY returns to DONE.
						if ((tempY - startY) / 3 >= headerHeight) {
							state = STATE_RELEASE_TO_REFRESH;
							refreshing = true;
							onStateChanged(5);
						} else if (tempY - startY <= 0) {
							state = STATE_DONE;
							onStateChanged(6);
						}
					}

					// This check runs after the others, so a drag leaving DONE becomes
					// PULL_TO_REFRESH and gets its padding in the same event, while the release
					// threshold is tested from the next move.
					if (state == STATE_DONE && tempY - startY > 0) {
						state = STATE_PULL_TO_REFRESH;
						onStateChanged(7);
					}

					if (state == STATE_PULL_TO_REFRESH) {
						headerView.setVisibility(View.VISIBLE);
						headerView.setPadding(0, (-1 * headerHeight)
								+ ((tempY - startY) / 3), 0, 0);
					}

					if (state == STATE_RELEASE_TO_REFRESH) {
						headerView.setVisibility(View.VISIBLE);
						headerView.setPadding(0, (tempY - startY) / 3
								- headerHeight, 0, 0);
					}
				}
				break;
			}
		}

		if (isEnabled()) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}
	private static final int STATE_RELEASE_TO_REFRESH = 0;

	private static final int STATE_PULL_TO_REFRESH = 1;

	private static final int STATE_REFRESHING = 2;

	private static final int STATE_DONE = 3;

	private static final int STATE_LOADING = 4;

	/**
	 * invoked when the state of the header view is changed
	 */
	private void onStateChanged(int changedTo) {
		// Acts on the state field: REFRESHING shows the header fully with zero padding, DONE hides
		// it again, and RELEASE_TO_REFRESH needs nothing here since onTouchEvent sets its padding.
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			if (refreshing) {
				refreshing = false;
			}
			break;
		case STATE_REFRESHING:
			headerView.setVisibility(View.VISIBLE);
			headerView.setPadding(0, 0, 0, 0);
			break;
		case STATE_DONE:
			headerView.setPadding(0, headerHeight * -1, 0, 0);
			headerView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void onRefreshComplete() {
		// Without this call state stays REFRESHING and the pull handling ignores every later move
		// and release.
		state = STATE_DONE;
		onStateChanged(8);
	}
	/***************************************还有更多**********************************************/
	/**
	 * 设置加载更多的进度条与文字
	 * @param visible
	 * 是否显示文字
	 * @param hasMore
	 * 是否显示“更多”或者“没有更多”
	 */
	public void setFooterState(boolean visible, boolean hasMore){
		// Both views live in the header row. hasMore with visible shows progress and the more
		// text, hasMore alone shows only progress, visible alone shows progress and the no-more
		// text, and neither hides both.
		if(hasMore){
			if(visible){
				loadMoreText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText(getResources().getString(R.string.xn_sdk_moreinfo));
			}else{
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setVisibility(View.GONE);
			}
		}else{
			if(visible){
				loadMoreText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText(getResources().getString(R.string.xn_sdk_nomoreinfo));
			}else{
				progressBar.setVisibility(View.GONE);
				loadMoreText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * the method used to measure the view
	 * 
	 * @param child
	 *            the view to measure
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidth = ViewGroup.getChildMeasureSpec(0, 0,
				layoutParams.width);
		int tempHeight = layoutParams.height;
		int childHeight = 0;

		// A fixed positive height is measured exactly; MATCH_PARENT, WRAP_CONTENT or zero leave it
		// unconstrained, so the header gets its natural content height.
		if (tempHeight > 0) {
			childHeight = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeight = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidth, childHeight);
	}

	/**
	 * add the onRefreshListener for the listview
	 * 
	 * @param listener
	 *            the listener to listen to the refresh event
	 */
	public void setonRefreshListener(OnRefreshListener listener) {
		// Registering is what enables pull handling; a null listener still enables it, and
		// notifyRefresh then does nothing.
		refreshListener = listener;
		refreshEnabled = true;
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	protected void layoutChildren() {
		try{
			super.layoutChildren();
		}catch(Exception e){


		}
	};

}
