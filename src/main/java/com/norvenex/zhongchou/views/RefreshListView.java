/*
 * A ListView with an inflated header and footer that drives pull-down refresh and pull-up loading
 * through one state field, mPullRefreshState. onScroll moves the state from NONE to ENTER when the
 * header or footer is partly revealed, and to OVER once it is fully revealed. onTouchEvent
 * stretches the header's top padding, or the footer's bottom padding, while the state is OVER. On
 * release it starts a thread that posts REFRESH_BACKING messages to mHandler to shrink that
 * padding, then posts either REFRESH_BACED to run the refresh or REFRESH_RETURN to reset. The
 * refresh calls RefreshListener.refresh on another thread; REFRESH_DONE then calls refreshed and
 * restores the views, while onDraw keeps the header and footer hidden whenever every row fits on
 * screen.
 */
package com.norvenex.zhongchou.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvenex.zhongchou.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支持下拉刷新、上拉加载的列表，头部和底部显示最后更新时间
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class RefreshListView extends ListView implements
		android.widget.AbsListView.OnScrollListener {

	/** 刷新触控状态 */
	private int mPullRefreshState = NONE_PULL_REFRESH;

	/** 无触控 */
	private static final int NONE_PULL_REFRESH = 0;
	/** 下拉动作 */
	private static final int ENTER_PULL_DOWN_REFRESH = 1;
	/** 转换下拉状态 */
	private static final int OVER_PULL_DOWN_REFRESH = 2;
	/** 触控释放 */
	private static final int EXIT_PULL_DOWN_REFRESH = 3;
	/** 上拉动作 */
	private static final int ENTER_PULL_UP_REFRESH = 4;
	/** 转换上拉状态 */
	private static final int OVER_PULL_UP_REFRESH = 5;
	/** 触控释放 */
	private static final int EXIT_PULL_UP_REFRESH = 6;

	/** 头部布局 */
	private LinearLayout mHeaderLinearLayout = null;
	/** 头部提示文字 */
	private TextView mHeaderTextView = null;
	/** 头部最后更新字样 */
	private TextView mHeaderUpdateText = null;
	/** 头部向下的箭头 */
	private ImageView mHeaderPullDownImageView = null;
	/** 头部向上的箭头 */
	private ImageView mHeaderReleaseDownImageView = null;
	/** 头部的进度条 */
	private ProgressBar mHeaderProgressBar = null;
	/** 拖拽时的位移 */
	private float mMoveY;
	/** 项头部高度 */
	private int mHeaderHeight;
	/** 底部布局 */
	private LinearLayout mFooterLinearLayout = null;
	/** 底部提示文字 */
	private TextView mFooterTextView = null;
	/** 底部最后更新字样 */
	private TextView mFooterUpdateText = null;
	/** 底部向下的箭头 */
	private ImageView mFooterPullDownImageView = null;
	/** 底部向上的箭头 */
	private ImageView mFooterReleaseDownImageView = null;
	/** 底部的进度条 */
	private ProgressBar mFooterProgressBar = null;
	/** 屏幕按下时的Y坐标 */
	private float mDownY;
	/** 项脚部高度 */
	private int mFooterHeight;

	/** 是否可以记载更多 */
	private boolean enableBottomMore;
	/** 是否可以下拉刷新 */
	private boolean enablePullDown;

	View.OnTouchListener mGestureListener;

	// The stored listener is used by both refresh threads and by the done handlers; with null, the
	// loading UI and reset still run but nothing is called back.
	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.mRefreshListener = refreshListener;
	}

	/** 滑动状态 */
	private int mCurrentScrollState;
	/** 标准的格式 */
	private SimpleDateFormat mSimpleDateFormat;

	/** 刷新监听器 */
	private RefreshListener mRefreshListener = null;

	public RefreshListView(Context context) {
		this(context, null);
	}

	// Both flags must be set before init, because init reads them to decide which views to
	// inflate; enableBottomMore stays false here, so the footer gets the pull-up texts rather than
	// the clickable "more" mode.
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
		this.enablePullDown = true;
		this.enablePullUp = true;
		init(context);
	}

	/**
	 * 刷新回调
	 */
	public static interface RefreshListener {
		/**
		 * Called on a background thread, with true for a pull-down refresh and false for a pull-up
		 * load; REFRESH_DONE is posted only after it returns.
		 */
		void refresh(boolean enablePulldown);

		/**
		 * Called on the handler's thread after refresh returns; refreshDoneForUp compares
		 * getCount() before and after this call to tell whether rows were added.
		 */
		void refreshed();
	}

	/** 是否可以上拉刷新 */
	private boolean enablePullUp;
	/** 上拉时可见的项目数 */
	private int visibleItemCount;

	void init(Context ctx) {
		// 关闭垂直方向上的滚动条
		setVerticalScrollBarEnabled(false);
		// 为刷新按钮设置时间格式
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// The header is added before its children are looked up, so findViewById on the list can
		// reach the header's views.
		if (enablePullDown) {
			// 打开布局中的刷新布局
			mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(ctx)
					.inflate(R.layout.refresh_list_header, null);
			// 添加被打开的布局
			addHeaderView(mHeaderLinearLayout);
			// 查找按钮的中的文字
			mHeaderTextView = (TextView) findViewById(R.id.refresh_list_header_text);
			// 查找刷新文字
			mHeaderUpdateText = (TextView) findViewById(R.id.refresh_list_header_last_update);
			// 查找向下箭头
			mHeaderPullDownImageView = (ImageView) findViewById(R.id.refresh_list_header_pull_down);
			// 检索向上的箭头
			mHeaderReleaseDownImageView = (ImageView) findViewById(R.id.refresh_list_header_release_up);
			// 搜索进度条
			mHeaderProgressBar = (ProgressBar) findViewById(R.id.refresh_list_header_progressbar);
			// 测量大小。
			MeasureUtil.measureView(mHeaderLinearLayout);
			// 取头部高度
			mHeaderHeight = mHeaderLinearLayout.getMeasuredHeight();
			mHeaderUpdateText.setText(ctx.getString(
					R.string.refresh_last_update,
					mSimpleDateFormat.format(new Date())));
			// The header starts GONE; checkHeaderAndFooter makes it VISIBLE once the rows overflow
			// the screen.
			mHeaderLinearLayout.setVisibility(View.GONE);
		}

		if (enableBottomMore || enablePullUp) {
			mFooterLinearLayout = (LinearLayout) LayoutInflater.from(ctx)
					.inflate(R.layout.refresh_list_footer, null);
			// 打开布局中的底部
			addFooterView(mFooterLinearLayout);
			// 找到底部文字
			mFooterTextView = (TextView) mFooterLinearLayout
					.findViewById(R.id.refresh_list_footer_text);
			// 查找更新时间文字
			mFooterUpdateText = (TextView) findViewById(R.id.refresh_list_footer_last_update);
			// 查找向下箭头
			mFooterPullDownImageView = (ImageView) findViewById(R.id.refresh_list_footer_pull_down);
			// 查找向上箭头
			mFooterReleaseDownImageView = (ImageView) findViewById(R.id.refresh_list_footer_release_up);
			// 打开进度条
			mFooterProgressBar = (ProgressBar) findViewById(R.id.refresh_list_footer_progressbar);
			// 测量高度
			MeasureUtil.measureView(mFooterLinearLayout);
			// 取脚部高度
			mFooterHeight = mFooterLinearLayout.getMeasuredHeight();
			// 显示当前时间为最后更新时间
			mFooterUpdateText.setText(ctx.getString(
					R.string.refresh_last_update,
					mSimpleDateFormat.format(new Date())));
			if (enableBottomMore) {
				// 显示“更多”并监听底部点击
				mFooterTextView.setText(getContext().getText(R.string.more));

				// This click path exists only in "more" mode, which this class never turns on
				// itself because enableBottomMore is never set to true.
				mFooterLinearLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts only while the footer reads "more", so clicks while it shows
						// loading or no-more text are ignored. It skips the padding animation by
						// sending REFRESH_BACED straight away in the ENTER_PULL_UP state.
						if (ctx.getString(R.string.more).equals(
								mFooterTextView.getText())) {
							mPullRefreshState = ENTER_PULL_UP_REFRESH;

							Message msg = mHandler.obtainMessage();
							msg.what = REFRESH_BACED;
							mHandler.sendMessage(msg);
						}

					}

				});
			}

			// The footer is hidden until checkHeaderAndFooter finds that the rows overflow the
			// screen.
			mFooterLinearLayout.setVisibility(View.GONE);
		}

		// Position 1 is the first row after the header; placing it 6 px below the top scrolls the
		// header out of view above.
		if (enablePullDown) {
			// 选择从顶部位置默认动作为0
			setSelectionFromTop(1, 6);
		}
		// 为屏幕滚动关注
		setOnScrollListener(this);
	}

	// Message codes for mHandler, kept apart from the touch-state constants above even though the
	// numbers overlap.
	private static final int REFRESH_BACED = 1;
	private static final int REFRESH_RETURN = 2;
	private static final int REFRESH_DONE = 3;
	private static final int REFRESH_BACKING = 0;
	/**
	 * 句柄事件消息它有一个消息.what处理方法，其中包含背景滚动控制
	 * 
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each message scales the padding by 0.75 with int truncation, so 40 becomes 30, 22,
			// 16, 12, 9, 6, 4, 3, 2 and then 1. The sending loop stops posting once it reads a
			// value of 1 or less.
			case REFRESH_BACKING:
				// 逐步收回头部或底部的拉伸
				if (mPullRefreshState == OVER_PULL_DOWN_REFRESH
						|| mPullRefreshState == ENTER_PULL_DOWN_REFRESH) {
					mHeaderLinearLayout.setPadding(
							mHeaderLinearLayout.getPaddingLeft(),
							(int) (mHeaderLinearLayout.getPaddingTop() * 0.75F),
							mHeaderLinearLayout.getPaddingRight(),
							mHeaderLinearLayout.getPaddingBottom());

				} else if (mPullRefreshState == OVER_PULL_UP_REFRESH
						|| mPullRefreshState == ENTER_PULL_UP_REFRESH) {
					mFooterLinearLayout.setPadding(
							mFooterLinearLayout.getPaddingLeft(),
							mFooterLinearLayout.getPaddingTop(),
							mFooterLinearLayout.getPaddingRight(),
							(int) (mFooterLinearLayout.getPaddingBottom() * 0.75F));
				}
				break;

			// Only a pull that is still in an ENTER or OVER state is acted on. The state is
			// switched to EXIT first, so later BACKING or RETURN messages for the same gesture
			// fall through.
			case REFRESH_BACED:
				if (mPullRefreshState == OVER_PULL_DOWN_REFRESH
						|| mPullRefreshState == ENTER_PULL_DOWN_REFRESH) {

					mHeaderTextView.setText(getContext().getText(
							R.string.loading));
					mHeaderProgressBar.setVisibility(View.VISIBLE);

					mHeaderPullDownImageView.setVisibility(View.GONE);
					mHeaderReleaseDownImageView.setVisibility(View.GONE);

					mPullRefreshState = EXIT_PULL_DOWN_REFRESH;

					// 在后台线程中执行刷新回调
					new Thread() {

						@Override
						public void run() {
							if (mRefreshListener != null) {
								mRefreshListener.refresh(true);
							}
							Message msg = mHandler.obtainMessage();
							msg.what = REFRESH_DONE;
							mHandler.sendMessage(msg);
						}

					}.start();

				} else if (mPullRefreshState == OVER_PULL_UP_REFRESH
						|| mPullRefreshState == ENTER_PULL_UP_REFRESH) {
					mFooterTextView.setText(getContext().getText(
							R.string.loading));
					mFooterProgressBar.setVisibility(View.VISIBLE);

					// The pull-down arrow in the footer is touched only when pull-up is enabled,
					// just as refreshReturnForUp only shows it then.
					if (enablePullUp) {
						mFooterPullDownImageView.setVisibility(View.GONE);
					}
					mFooterReleaseDownImageView.setVisibility(View.GONE);

					mPullRefreshState = EXIT_PULL_UP_REFRESH;

					// 在后台线程中执行刷新回调
					new Thread() {

						@Override
						public void run() {
							if (mRefreshListener != null) {
								mRefreshListener.refresh(false);
							}
							Message msg = mHandler.obtainMessage();
							msg.what = REFRESH_DONE;
							mHandler.sendMessage(msg);
						}

					}.start();

				}
				break;

			case REFRESH_RETURN:
				if (mPullRefreshState == OVER_PULL_DOWN_REFRESH
						|| mPullRefreshState == ENTER_PULL_DOWN_REFRESH) {
					refreshReturnForDown();
				} else if (mPullRefreshState == OVER_PULL_UP_REFRESH
						|| mPullRefreshState == ENTER_PULL_UP_REFRESH) {

					refreshReturnForUp();
				}
				break;

			// Only an EXIT state leads to a finish, so a DONE message that arrives after the state
			// was reset does nothing.
			case REFRESH_DONE:
				if (mPullRefreshState == EXIT_PULL_DOWN_REFRESH) {
					refreshDoneForDown();
				} else if (mPullRefreshState == EXIT_PULL_UP_REFRESH) {
					refreshDoneForUp();
				}
				break;

			}
		}

	};
	// Used only by onInterceptTouchEvent, to tell vertical drags from horizontal ones.
	private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());

	/**
	 * 调整listView的headerView和footerView的显示状态。
	 * 如果当前listView中的item数量没有占满整个屏幕，将headerView和footerView隐藏。
	 * 如果当前listView中的item数量占满了整个屏幕，并且headerView和footerView当前处于隐藏状态
	 * ，则对它们进行显示，同时将第一个item顶部在屏幕之外的部分隐藏，不让用户看到。
	 */
	public void checkHeaderAndFooter() {
		// 得到第一个可见的列表中的项目
		if (getFirstVisiblePosition() == 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// Reached when the first and the last adapter positions are both on screen, meaning
			// every row fits. getCount() includes the header and footer, so they count as
			// positions here.
			if (enablePullDown) {
				// 如果已添加头布局
				if (getHeaderViewsCount() > 0) {
					// 隐藏头部
					mHeaderLinearLayout.setVisibility(View.GONE);
					// The inner item_container is hidden along with the outer layout, and the else
					// branch shows it again.
					mHeaderLinearLayout.findViewById(R.id.item_container)
							.setVisibility(View.GONE);
				}
			}
			if (enableBottomMore || enablePullUp) {
				// 如果脚部的子视图数量大于零
				if (getFooterViewsCount() > 0) {
					mFooterLinearLayout.setVisibility(View.GONE);
					mFooterLinearLayout.findViewById(R.id.item_container)
							.setVisibility(View.GONE);
				}
			}

		} else {
			// The rows overflow the screen, so a hidden header is shown again. Checking for GONE
			// first means repeated onDraw calls do not keep resetting the padding and scroll
			// position.
			if (enablePullDown) {
				// 如果头部处于隐藏状态
				if (mHeaderLinearLayout.getVisibility() == View.GONE) {
					mHeaderLinearLayout.setVisibility(View.VISIBLE);
					mHeaderLinearLayout.findViewById(R.id.item_container)
							.setVisibility(View.VISIBLE);
					mHeaderLinearLayout.setPadding(
							mHeaderLinearLayout.getPaddingLeft(), 0,
							mHeaderLinearLayout.getPaddingRight(),
							mHeaderLinearLayout.getPaddingBottom());
					// After the header becomes visible, this scrolls it back off screen so the
					// user must pull to reveal it.
					setSelectionFromTop(1, 6);
				}
			}
			if (enableBottomMore || enablePullUp) {
				if (mFooterLinearLayout.getVisibility() == View.GONE) {
					mFooterLinearLayout.setVisibility(View.VISIBLE);
					mFooterLinearLayout.findViewById(R.id.item_container)
							.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// Unlike checkHeaderAndFooter, this shows the views regardless of row count. The inner
	// item_container is not touched here.
	public void showHeaderAndFooter() {
		if (enablePullDown) {
			mHeaderLinearLayout.setVisibility(View.VISIBLE);
			setSelectionFromTop(1, 6);
		} else {
			// Without a header there is nothing to scroll past, so the list goes to its first
			// position.
			setSelection(0);
		}
		if (enableBottomMore || enablePullUp) {
			mFooterLinearLayout.setVisibility(View.VISIBLE);
		}

	}

	public void hideHeaderAndFooter() {
		if (enablePullDown) {
			this.mHeaderLinearLayout.setVisibility(View.GONE);
		}
		if (enableBottomMore || enablePullUp) {
			this.mFooterLinearLayout.setVisibility(View.GONE);
		}
	}

	// Running the check on every draw keeps header and footer visibility in step with the content
	// size without the caller having to do anything.
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		checkHeaderAndFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is the reference point for the stretch, and onScroll replaces it with the
			// latest move position when a pull reaches OVER.
			mDownY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			mMoveY = ev.getY();

			// The stretch is a sixth of the finger's travel since mDownY; for example, down at 100
			// and now at 400 gives a top padding of 50.
			if (mPullRefreshState == OVER_PULL_DOWN_REFRESH) {
				mHeaderLinearLayout.setPadding(
						mHeaderLinearLayout.getPaddingLeft(),
						(int) ((mMoveY - mDownY) / 6),
						mHeaderLinearLayout.getPaddingRight(),
						mHeaderLinearLayout.getPaddingBottom());
			} else if (mPullRefreshState == OVER_PULL_UP_REFRESH) {
				// Pulling up moves the finger toward smaller Y, so the difference is reversed to
				// give a positive bottom padding.
				mFooterLinearLayout.setPadding(
						mFooterLinearLayout.getPaddingLeft(),
						mFooterLinearLayout.getPaddingTop(),
						mFooterLinearLayout.getPaddingRight(),
						(int) ((mDownY - mMoveY) / 6));
			}

			break;

		case MotionEvent.ACTION_UP:
			if (mPullRefreshState == OVER_PULL_DOWN_REFRESH
					|| mPullRefreshState == ENTER_PULL_DOWN_REFRESH) {
				// The padding shrinks on a separate thread that paces BACKING messages 5 ms apart;
				// the padding itself is changed in the handler.
				new Thread() {

					@Override
					public void run() {
						while (mHeaderLinearLayout.getPaddingTop() > 1) {
							Message msg = mHandler.obtainMessage();
							msg.what = REFRESH_BACKING;
							mHandler.sendMessage(msg);

							try {
								sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// After shrinking, OVER means the header was fully revealed, so the
						// refresh runs; ENTER means the pull was released early, so the views are
						// only reset.
						Message msg = mHandler.obtainMessage();
						if (mPullRefreshState == OVER_PULL_DOWN_REFRESH) {
							msg.what = REFRESH_BACED;
						} else {
							msg.what = REFRESH_RETURN;
						}
						mHandler.sendMessage(msg);

					}

				}.start();

			} else if (mPullRefreshState == OVER_PULL_UP_REFRESH
					|| mPullRefreshState == ENTER_PULL_UP_REFRESH) {
				new Thread() {

					@Override
					public void run() {
						while (mFooterLinearLayout.getPaddingBottom() > 1) {
							Message msg = mHandler.obtainMessage();
							msg.what = REFRESH_BACKING;
							mHandler.sendMessage(msg);

							try {
								sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Message msg = mHandler.obtainMessage();
						if (mPullRefreshState == OVER_PULL_UP_REFRESH) {
							msg.what = REFRESH_BACED;
						} else {
							msg.what = REFRESH_RETURN;
						}
						mHandler.sendMessage(msg);
					}

				}.start();

			}
			break;
		}
		// Events always reach the ListView as well, so normal scrolling goes on while the padding
		// stretches.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// State changes happen only while the finger is on the screen; flings are handled in the
		// branch below.
		if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// 在用户手指没有移开屏幕的情况下
			if (enablePullDown && firstVisibleItem == 0) {
				// A header bottom between 0 and its own height means the header is only partly
				// revealed.
				if (mHeaderLinearLayout.getBottom() >= 0
						&& mHeaderLinearLayout.getBottom() < mHeaderHeight) {
					// 头部部分露出时进入下拉状态
					if (mPullRefreshState == NONE_PULL_REFRESH) {
						mPullRefreshState = ENTER_PULL_DOWN_REFRESH;
					}

				} else if (mHeaderLinearLayout.getBottom() >= mHeaderHeight) {
					if (mPullRefreshState == ENTER_PULL_DOWN_REFRESH
							|| mPullRefreshState == NONE_PULL_REFRESH) {
						mPullRefreshState = OVER_PULL_DOWN_REFRESH;
						// The stretch is measured from where the header became fully visible, so
						// the padding starts near 0 instead of jumping.
						mDownY = mMoveY;
						mHeaderTextView.setText(getContext().getText(
								R.string.refresh_release));
						mHeaderPullDownImageView.setVisibility(View.GONE);
						mHeaderReleaseDownImageView.setVisibility(View.VISIBLE);
					}
				}
			} else if (enablePullUp && firstVisibleItem
					+ visibleItemCount == totalItemCount) {
				// Saved so that refreshReturnForUp can scroll back to show this many rows at the
				// end of the list.
				this.visibleItemCount = visibleItemCount;
				// The footer's top lies inside the last mFooterHeight pixels of the list, so the
				// footer is only partly shown.
				if (mFooterLinearLayout.getTop() > 0
						&& mFooterLinearLayout.getTop() > getHeight() - mFooterHeight
						&& mFooterLinearLayout.getTop() < getHeight()) {
					if (mPullRefreshState == NONE_PULL_REFRESH) {
						mPullRefreshState = ENTER_PULL_UP_REFRESH;
					}
				} else if (mFooterLinearLayout.getBottom() > 0
						&& mFooterLinearLayout.getBottom() <= getHeight()) {
					// The footer's bottom is within the list's height, so the footer is fully
					// shown.
					if (mPullRefreshState == ENTER_PULL_UP_REFRESH
							|| mPullRefreshState == NONE_PULL_REFRESH) {
						mPullRefreshState = OVER_PULL_UP_REFRESH;
						mDownY = mMoveY;
						mFooterTextView.setText(getContext().getText(
								R.string.refresh_release));
						if (enablePullUp) {
							mFooterPullDownImageView.setVisibility(View.GONE);
						}
						mFooterReleaseDownImageView
								.setVisibility(View.VISIBLE);
					}
				}
			} else if (firstVisibleItem != 0
					&& firstVisibleItem + visibleItemCount != totalItemCount) {

				// 如果正在准备显示下拉刷新时在移动手指，而手指没有移动到最顶部，则置为无状态
				if (mPullRefreshState == ENTER_PULL_DOWN_REFRESH) {
					// The finger left the top region before the header was fully revealed, so the
					// pending pull is dropped.
					mPullRefreshState = NONE_PULL_REFRESH;
				}
			}

		} else if (mCurrentScrollState == SCROLL_STATE_FLING) {
			// A fling that reaches an end while no pull is in progress snaps back, so the header
			// stays hidden instead of being flung into view.
			if (mPullRefreshState == NONE_PULL_REFRESH) {
				if (enablePullDown && firstVisibleItem == 0) {
					setSelectionFromTop(1, 6);
				} else if (enablePullUp && firstVisibleItem
						+ visibleItemCount == totalItemCount) {
					setSelection(firstVisibleItem);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
	}

	// A new adapter resets the scroll position, so the header is pushed back off screen again.
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (enablePullDown) {
			// 选择从位置的顶部（默认），作为最初的选择
			setSelectionFromTop(1, 6);
		}
	}

	private void refreshReturnForUp() {
		// The "more" text is used only in click mode without pull-up; otherwise the pull-up hint
		// is shown.
		if (enableBottomMore && !enablePullUp) {
			mFooterTextView.setText(getContext().getText(R.string.more));
		} else {
			mFooterTextView.setText(getContext().getText(R.string.pull_up_to_loadmore));
		}

		mFooterProgressBar.setVisibility(View.INVISIBLE);
		if (enablePullUp) {
			mFooterPullDownImageView.setVisibility(View.VISIBLE);
		}
		mFooterReleaseDownImageView.setVisibility(View.GONE);

		mFooterLinearLayout.setPadding(mFooterLinearLayout.getPaddingLeft(),
				mFooterLinearLayout.getPaddingTop(),
				mFooterLinearLayout.getPaddingRight(), 0);

		mPullRefreshState = NONE_PULL_REFRESH;
		// This scrolls so the last visibleItemCount positions fill the view; for example, 20
		// positions with 8 visible selects position 12.
		setSelection(getCount() - this.visibleItemCount);
	}

	// 下拉刷新
	private void refreshReturnForDown() {
		// 加载文字显示为下拉
		mHeaderTextView.setText(getContext().getText(R.string.refresh_down));
		// 隐藏进度圈
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
		// 箭头指向上方显示
		mHeaderPullDownImageView.setVisibility(View.VISIBLE);
		// 箭头指向下方不显示
		mHeaderReleaseDownImageView.setVisibility(View.GONE);
		// The top padding goes back to 0, which undoes any stretch the handler's shrink steps left
		// behind.
		mHeaderLinearLayout.setPadding(mHeaderLinearLayout.getPaddingLeft(), 0,
				mHeaderLinearLayout.getPaddingRight(),
				mHeaderLinearLayout.getPaddingBottom());
		// 设置当前状态为停止状态
		mPullRefreshState = NONE_PULL_REFRESH;
		setSelectionFromTop(1, 6);
	}

	// The timestamp is updated before the listener is called, and the views are then reset through
	// the same path used for an early release.
	private void refreshDoneForDown() {
		mHeaderUpdateText.setText(getContext().getString(
				R.string.refresh_last_update,
				mSimpleDateFormat.format(new Date())));

		if (mRefreshListener != null) {
			mRefreshListener.refreshed();
		}

		refreshReturnForDown();
	}

	// The views are reset before refreshed() is called, so the no-more text set below overwrites
	// the hint that refreshReturnForUp just set.
	private void refreshDoneForUp() {

		refreshReturnForUp();

		if (mRefreshListener != null) {
			int oldSize = getCount();
			mRefreshListener.refreshed();
			int newSize = getCount();
			// Rows count as loaded only if getCount() grew during the synchronous refreshed()
			// call; otherwise the footer reports that there is no more data.
			if (newSize > oldSize) {
				mFooterUpdateText.setText(getContext().getString(
						R.string.refresh_last_update,
						mSimpleDateFormat.format(new Date())));
			} else {
				mFooterTextView.setText(getContext().getText(
						R.string.refresh_no_more));
			}
		}

	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// A scroll counts as vertical when its Y distance is at least its X distance; for
			// example, dx 10 and dy 4 gives false.
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The list takes over the gesture only when ListView would intercept it and the detector
		// reports a vertical-dominant scroll, which leaves horizontal drags to the child views.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}
}
