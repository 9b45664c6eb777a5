/*
 * Shows a paged list of posts, either the signed-in user's own (isMyTalk) or another user's (the
 * "id" extra), fetched with GET requests carrying page and pagesize. Pulling down reloads page 1
 * and pulling up asks for the next page; each reply comes back to onSuccessResult with the flag
 * given to MyRequestCallBack, and that flag decides whether the list is replaced, cleared and
 * refilled, or appended. MyDynamicAdapter builds each row once and caches it by position, together
 * with parallel lists of row widgets, so the like callbacks and loadDiscussData can later update a
 * row in place. Opening a row's comments starts DynamicDiscussActivity with request code 115, and
 * onActivityResult writes the returned post back into the row remembered in currentPositon. Every
 * finish returns an "update" extra holding isUpdate.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadaren.emptylayout.EmptyLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;
import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.DynamicInfo;
import com.norvenex.zhongchou.entity.DynamicResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.TalkComment;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的动态列表
 * **/
public class DynamicListActivity extends BaseActivity implements
		OnRefreshListener2<ListView> {
	// 加载状态
	public static final int LOAD = 3;
	/**
	 * Flag values handed to MyRequestCallBack and matched by the switch in onSuccessResult: LOAD
	 * for the first fetch, LOAD_MORE for appending the next page, REFERSH for reloading page 1.
	 * The switch also handles the bare numbers 6, 7 and 1 for delete and report replies.
	 */
	public static final int LOAD_MORE = 4;
	public static final int REFERSH = 5;
	// 进度条
	@ViewInject(R.id.progressbar)
	ProgressBar bar;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pv;
	public ListView lv;
	private MyDynamicAdapter dynamicAdapter;
	/**
	 * Page sent on the next request. Pull-down sets it to 1 and pull-up increments it before the
	 * request; an empty or failed LOAD_MORE decrements it again, so 2 becomes 3 on pull-up and
	 * goes back to 2 if page 3 returns no rows.
	 */
	private int pageNo = 1;
	/**
	 * Rows per page, sent as the "pagesize" parameter.
	 */
	private int defaultSize = 8;
	/**
	 * Last parsed list reply, overwritten by every LOAD, REFERSH and LOAD_MORE response.
	 */
	private DynamicResult nur;
	public EmptyLayout emptyLayout;
	/**
	 * Chosen from the "isMyTalk" extra. It selects the MY_DYNAMIC or GUEST_DYNAMIC endpoint, and
	 * also whether a row's menu offers deleting or reporting.
	 */
	private boolean isMyTalk = false;
	/**
	 * Backing list handed to the adapter. LOAD replaces this reference with nur.data, REFERSH
	 * clears and refills the same object, and LOAD_MORE appends to it.
	 */
	private List<DynamicInfo> dynamicList = new ArrayList<DynamicInfo>();
	/**
	 * Returned to the caller as the "update" extra whenever this activity finishes; it is set to
	 * true only in the flag-1 branch of onSuccessResult.
	 */
	private boolean isUpdate = false;
	/**
	 * Read from the "id" extra and sent as the "id" parameter only when isMyTalk is false.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before loadData runs at the end of onCreate, because the request
		// parameters and the endpoint depend on them.
		userId = getIntent().getStringExtra("id");
		isMyTalk = getIntent().getBooleanExtra("isMyTalk", false);
		// Kept for the adapter's copy dialog, which writes the long-pressed post text into it.
		clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		 // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
		 if (Build.VERSION.SDK_INT >= 19) {
		        getWindow().addFlags(
		                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		         }
		setContentView(R.layout.activity_dynamic);
		// Injection must follow setContentView, because the annotated fields bar, back and pv are
		// looked up in the inflated layout. Until then they are null, and the next two calls would
		// fail.
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		// initPVBoth must run before the first request, since every reply handler uses lv, pv and
		// emptyLayout.
		initPVBoth(pv);
		loadData(LOAD);

	}

	/** 加载TalkItem数据 **/
	private void loadData(int refresh) {
		// Parameters are built fresh on each call and read pageNo at that moment, so callers
		// change pageNo before calling this.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", pageNo + "");
		params.put("pagesize", defaultSize + "");
		if (isMyTalk) {
			// The current user's posts need only paging parameters. Each request passes the
			// refresh flag to the callback, so the reply returns to onSuccessResult or
			// onFaileResult with the same value.
			RequestParams rp = Tools.getParamsQueryNew(params,
					DynamicListActivity.this);
			MyApplication.getHttpUtilsInstance().send(HttpMethod.GET,
					URLs.MY_DYNAMIC, rp, new MyRequestCallBack(this, refresh,false));
		} else {
			// Another user's posts also need that user's id.
			params.put("id", userId);
			RequestParams rp = Tools.getParamsQueryNew(params,DynamicListActivity.this);
			MyApplication.getHttpUtilsInstance().send(HttpMethod.GET,
					URLs.GUEST_DYNAMIC, rp,
					new MyRequestCallBack(this, refresh,false));
		}
	}

	/**
	 * Mode.BOTH enables pulling down, which calls onPullDownToRefresh, and pulling up, which calls
	 * onPullUpToRefresh, both on this activity. setRefreshing(true) shows the header spinner until
	 * a reply calls onRefreshComplete.
	 */
	public void initPVBoth(PullToRefreshListView pv) {
		pv.setMode(Mode.BOTH);
		pv.setOnRefreshListener(this);
		pv.setRefreshing(true);
		// getLoadingLayoutProxy(false, true) addresses only the end loading layout, so these three
		// labels change the pull-up footer and leave the header at its defaults.
		pv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 上拉加载Label
		pv.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");// 加载中Label
		pv.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");// 释放加载Label
		lv = pv.getRefreshableView();
		// The 12dp gap between rows is converted to pixels for the current screen density.
		lv.setDividerHeight(DensityUtil.dip2px(getApplicationContext(), 12));
		// The empty layout wraps lv; the reply handlers call showEmpty or showError on it.
		emptyLayout = new EmptyLayout(this, lv);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The back button reports isUpdate to the caller before closing.
		case R.id.layout_ib_back:
			Intent intent = new Intent();
			intent.putExtra("update", isUpdate);
			setResult(RESULT_OK, intent);// 可以根据多个请求代码来作相应的操作
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key returns the same "update" result as the back button.
		Intent intent = new Intent();
		intent.putExtra("update", isUpdate);
		setResult(RESULT_OK, intent);
		finish(); // 销毁当前活动界面
	}

	@Override
	public void finish() {
		// Overriding finish means any call to finish, from any path, sets a RESULT_OK result with
		// the "update" extra.
		Intent intent = new Intent();
		intent.putExtra("update", isUpdate);
		setResult(RESULT_OK, intent);
		super.finish();
	};

	/**
	 * Builds a fresh adapter over the dynamicList field, so the previous adapter's per-position
	 * view caches and comment caches are dropped. It also stops the pull-to-refresh animation.
	 */
	private void initAdpater(List<DynamicInfo> nearList) {
		dynamicAdapter = new MyDynamicAdapter(this, dynamicList);
		lv.setAdapter(dynamicAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// The body is Base64-decoded and then passed through Tools.getString together with
		// MyApplication.getToken() to give the JSON string.
		String json = Tools.getString(MyApplication.getToken(), Base64.decode(response));
		Log.v("BaseActivity", "success>>>>" + json);
		// The progress bar is hidden and pull-to-refresh stopped before the switch, so this
		// happens for every flag, including delete and report replies.
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		Result result;
		switch (flag) {
		case LOAD:
			// A reply counts as usable only when it parsed, its code is 0 and data is non-null. An
			// empty page or an unusable reply both show the empty layout.
			nur = DynamicResult.parseToT(json, DynamicResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {
				if (nur.data.size() > 0) {
					// 有数据
					dynamicList = nur.data;
					initAdpater(dynamicList);
				} else {
					// 没有数据显示为空
					emptyLayout.showEmpty();
				}
			}else{
				emptyLayout.showEmpty();
			}
			break;
		// The same list object is cleared and refilled, and a new adapter is built even when zero
		// rows arrive; showEmpty is then applied on top for the zero case.
		case REFERSH:
			nur = DynamicResult.parseToT(json, DynamicResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {
				if (dynamicList == null)
					dynamicList = new ArrayList<DynamicInfo>();
				dynamicList.clear();
				dynamicList.addAll(nur.data);
				initAdpater(dynamicList);
				if (nur.data.size() == 0) {
					emptyLayout.showEmpty();
				}
			} else {
				emptyLayout.showEmpty();
			}
			break;
		// Appends the next page. With rows, they join dynamicList; with no rows or an unusable
		// reply, pageNo is stepped back so the next pull-up asks for the same page again.
		case LOAD_MORE:
			nur = DynamicResult.parseToT(json, DynamicResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {
				if (nur.data.size() > 0) {
					// 有下一页
					if (dynamicList == null) {
						// 第一次
						dynamicList = new ArrayList<DynamicInfo>();
					}
					// Appended rows reuse the current adapter when there is one, and an empty page
					// or a failed parse shows "加载完毕" and steps the page back.
					dynamicList.addAll(nur.data);

					// The adapter is still null when the first LOAD returned nothing, so the first
					// page that does have rows builds it here.
					if (dynamicAdapter == null) {
						initAdpater(dynamicList);
					} else {
						dynamicAdapter.refresh(dynamicList);
					}
				} else {
					// For example, pageNo 3 with an empty reply goes back to 2.
					pageNo--;
					UIHelper.ToastMessage(DynamicListActivity.this, "加载完毕");
				}
			} else {
				pageNo--;
				UIHelper.ToastMessage(DynamicListActivity.this, "加载完毕");
			}

			break;
		// Reply to the delete request sent from a row's menu with flag 6. It resets pageNo to 1
		// and reloads, so the removed post disappears and paging starts over.
		case 6:
			// 删除我的留言
			Result resultDelete = Result.parseToT(json, Result.class);
			if (MyConstans.objectNotNull(resultDelete)
					&& resultDelete.getCode() == 0) {
				UIHelper.ToastMessage(DynamicListActivity.this, "删除成功");
				pageNo = 1;
				loadData(REFERSH);
			}
			break;
		// Reply to the report request sent from showReportDialog with flag 7; only a confirmation
		// toast follows.
		case 7:
			// 举报
			Result resultReport = Result.parseToT(json, Result.class);
			if (MyConstans.objectNotNull(resultReport)
					&& resultReport.getCode() == 0) {
				UIHelper.ToastMessage(DynamicListActivity.this, "举报成功");
			}
			break;
		// Sets isUpdate, so the caller receives update=true, then reloads with REFERSH without
		// resetting pageNo.
		case 1:
			// 删除留言
			result = Result.parseToT(json, Result.class);
			if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
				UIHelper.ToastMessage(DynamicListActivity.this, "删除成功");
				isUpdate = true;
				loadData(REFERSH);
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// The decoded failure body is not kept; the call's result is discarded.
		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		bar.setVisibility(View.GONE);
		// The error view is shown for any failing flag, including delete and report requests.
		emptyLayout.showError();
		// Only LOAD_MORE advanced pageNo before its request, so only that flag steps it back; a
		// retry pull-up then asks for the same page.
		if (flag == LOAD_MORE) {
			pageNo--;
		}
		pv.onRefreshComplete();
	}

	/**
	 * Rows are inflated once per position and kept in viewList, so convertView is not reused. Each
	 * newly inflated row appends its comment layout, like layout, count views and like image to
	 * the parallel lists, and later handlers index those lists by position.
	 */
	class MyDynamicAdapter extends ListBaseAdapter<DynamicInfo> {
		private int bigImgWidth;
		/**
		 * Holder of the row last bound; it is reassigned on every initView call and also read by
		 * MyGalleryAdapter.
		 */
		private ViewHolder mViewHolder;
		private int imgWidth;
		private ImageLoader loader;
		private List<DynamicInfo> list;
		private Activity context;
		private int gridWidth;
		private final String TAG = "DynamicListAdapter";
		private int currentPosition = 0;
		/**
		 * Filled in the order rows are first inflated, and read by position in the like click
		 * handler and loadDiscussData.
		 */
		private ArrayList<LinearLayout> layoutList;
		private ArrayList<LinearLayout> zanLayoutList;
		private ArrayList<TextView> commentCountList;
		private ArrayList<TextView> zanCountList;
		private ArrayList<ImageView> zanImageList;
		/**
		 * Row views keyed by the position turned into a string, such as "0" or "1".
		 */
		public HashMap<String, View> viewList;
		/**
		 * Comment count per row, taken from CommentCount when the row is built and replaced by
		 * loadDiscussData; the cached-row branch reads it to decide on the "see all" line.
		 */
		public ArrayList<Integer> discussCountList;
		/**
		 * Comment list per row, used by the cached-row branch to rebuild the preview.
		 * loadDiscussData replaces an entry with at most three comments.
		 */
		public List<List<TalkComment>> discussList;
		private ArrayList<MyGridView> gridViewList = new ArrayList<MyGridView>();
		/**
		 * Position of the row whose comment area was last tapped; onActivityResult passes it to
		 * loadDiscussData.
		 */
		public int currentPositon;

		public MyDynamicAdapter(Activity context, List<DynamicInfo> dynamicList) {
			super(context, dynamicList);
			list = dynamicList;
			this.context = context;
			loader = new ImageLoader(context);
			bigImgWidth = DensityUtil.dip2px(context, 150);
			layoutList = new ArrayList<LinearLayout>();
			zanLayoutList = new ArrayList<LinearLayout>();
			commentCountList = new ArrayList<TextView>();
			zanCountList = new ArrayList<TextView>();
			zanImageList = new ArrayList<ImageView>();
			viewList = new HashMap<String, View>();
			discussCountList = new ArrayList<Integer>();
			discussList = new ArrayList<List<TalkComment>>();
			int paddingWidth = DensityUtil.dip2px(context, 10);
			int screenWidth = CommonUtil.getScreenWidth(context);
			// The picture grid takes 70% of the screen width, split into three columns after 10dp
			// of padding. On a 1080px screen at density 3: gridWidth = 756, padding = 30, imgWidth
			// = (756 - 30) / 3 = 242px.
			gridWidth = screenWidth * 7 / 10;
			imgWidth = (gridWidth - paddingWidth) / 3;

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View initView(final int position, View convertView,ViewGroup parent) {
			View itemView = null;

			// A null entry means this position has never been built. Only here are the row widgets
			// created, the listeners for the text and photo set, and the parallel lists appended.
			if (viewList.get(position + "") == null) {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.item_dynamicinfo, parent, false);
				viewList.put(position + "", itemView);
				mViewHolder = new ViewHolder();
				mViewHolder.photo = (ImageView) itemView
						.findViewById(R.id.item_discussinfo_ib);
				mViewHolder.content = (TextView) itemView
						.findViewById(R.id.item_discuss_content);
				mViewHolder.sex = (TextView) itemView
						.findViewById(R.id.item_discuss_sex);
				mViewHolder.constellation = (TextView) itemView
						.findViewById(R.id.item_discuss_constellation);
				mViewHolder.user = (TextView) itemView
						.findViewById(R.id.item_discuss_user);
				mViewHolder.addTime = (TextView) itemView
						.findViewById(R.id.item_discuss_addtime);
				mViewHolder.pictureGallery = (MyGridView) itemView
						.findViewById(R.id.item_dynamic_gallery);
				mViewHolder.commentCount = (TextView) itemView
						.findViewById(R.id.item_dynamic_comment_count);
				mViewHolder.zanLayout = (LinearLayout) itemView
						.findViewById(R.id.item_dynamic_zan);
				mViewHolder.zanImage = (ImageView) itemView
						.findViewById(R.id.item_dynamic_zan_img);
				mViewHolder.zanCount = (TextView) itemView
						.findViewById(R.id.item_dynamic_zan_count);
				mViewHolder.diatance = (TextView) itemView
						.findViewById(R.id.item_discuss_distance);
				mViewHolder.pub_photo = (ImageView) itemView
						.findViewById(R.id.item_dynamic_iv);
				mViewHolder.commentLayout = (LinearLayout) itemView
						.findViewById(R.id.item_dynamic_commentlayout);
				mViewHolder.iv_comment = (LinearLayout) itemView
						.findViewById(R.id.item_dynamic_comment);
				mViewHolder.iv_dialog = (ImageView) itemView
						.findViewById(R.id.item_discuss_iv);
				mViewHolder.dialogLayout = (LinearLayout) itemView
						.findViewById(R.id.item_discuss_layout);
				mViewHolder.parentLayout = (LinearLayout) itemView.findViewById(R.id.item_dynamic_parentcommentlayout);
				mViewHolder.ll_bookCount = (LinearLayout) itemView.findViewById(R.id.fragment_nearPeople_bookcount);
				mViewHolder.bookCount = (TextView) itemView.findViewById(R.id.fragment_nearpeople_tv_bookcount);
				// The grid gets the fixed gridWidth from the constructor, so three imgWidth cells
				// plus the padding fit across it.
				android.widget.LinearLayout.LayoutParams gridView_params = new LinearLayout.LayoutParams(
						gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				mViewHolder.pictureGallery.setLayoutParams(gridView_params);
				itemView.setTag(mViewHolder);

				layoutList.add(mViewHolder.commentLayout);
				zanLayoutList.add(mViewHolder.zanLayout);
				commentCountList.add(mViewHolder.commentCount);
				zanCountList.add(mViewHolder.zanCount);
				zanImageList.add(mViewHolder.zanImage);
				// The row's DynamicInfo is captured as final so the click listeners below read
				// this post when they fire.
				final DynamicInfo di = list.get(position);
				discussCountList.add(di.CommentCount);
				mViewHolder.content.setText(di.Content);

				// A long press on the post text offers to copy it. Returning false leaves the
				// event unconsumed.
				mViewHolder.content.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showDialog(di.Content);
						return false;
					}
				});

				mViewHolder.commentCount.setText(di.CommentCount + "");
				// HasLike picks the pressed or normal image and the text colour; the count shown
				// is LikeCount in both cases.
				if (di.HasLike) {
					mViewHolder.zanImage.setImageResource(R.drawable.zan_pressed);
					mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_highlight));
					mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
				} else {
					mViewHolder.zanImage.setImageResource(R.drawable.zan_normal);
					mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_normal));
					mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
				}
				// Relative time is formatted from the current time and the post's Addtime.
				mViewHolder.addTime.setText(StringUtils.formatTime(
						new Date().getTime(), new Date(di.Addtime).getTime()));
				mViewHolder.user.setText(di.User.Username);
				mViewHolder.diatance.setText(StringUtils
						.getPointDistance(di.Loc));
				// Any Sex value other than "男", ignoring case, gets the ♀ symbol. The age is
				// derived from Birthday turned into a string.
				if (di.User.Sex.equalsIgnoreCase("男")) {
					mViewHolder.sex.setText("♂"
							+ StringUtils.getAgeByBirthday(di.User.Birthday
									+ ""));
				} else {
					mViewHolder.sex.setText("♀"
							+ StringUtils.getAgeByBirthday(di.User.Birthday
									+ ""));
				}
				StringUtils.formatBirthday(di.User.Birthday + "");
				// If the star-sign calculation throws, the constellation label is hidden instead
				// of the row failing.
				try {
					mViewHolder.constellation.setText(ConstellationUtil
							.calculateConstellation(StringUtils
									.formatBirthday(di.User.Birthday + "")));
				} catch (Exception e) {
					mViewHolder.constellation.setVisibility(View.GONE);
				}
				int userPhotoWidth = DensityUtil.dip2px(context, 50);
				String imgUrl = URLs.IMG_TOUXIANG
						+ StringUtils.getUserPhotoAddress(di.User.Id);
				loader.DisplayImage(imgUrl, mViewHolder.photo, userPhotoWidth,
						userPhotoWidth, false);

				// Tapping the avatar opens UserDetailActivity when the poster's id matches
				// MyApplication.getId(), ignoring case. Otherwise it opens GuestUserDetailActivity
				// with "userid".
				mViewHolder.photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = di.User.Id;
						if (MyApplication.getId() != null
								&& MyApplication.getId().equalsIgnoreCase(id)) {
							Intent intent = new Intent(context,
									UserDetailActivity.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									GuestUserDetailActivity.class);
							intent.putExtra("userid", di.User.Id);
							context.startActivity(intent);
						}

					}
				});

				final String[] images = di.Images;
				// One image is shown in the large pub_photo view and several go in the grid. With
				// none, both are hidden; loadImages still installs an adapter, and its getCount
				// returns 0 for a null array.
				if (images != null && images.length > 0) {
					if (images.length == 1) {
						mViewHolder.pub_photo.setTag(images[0]);
						mViewHolder.pub_photo.setVisibility(View.VISIBLE);
						mViewHolder.pictureGallery.setVisibility(View.GONE);
						loader.DisplayImage(URLs.HOST + images[0],
								mViewHolder.pub_photo, 0, 0, false);
						mViewHolder.pub_photo
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent in = new Intent(context,
												ImageZSActivity.class);
										// The viewer receives the relative image paths and the
										// URLs.HOST prefix separately.
										in.putExtra("urls", images);
										in.putExtra("imgPre", URLs.HOST);
										context.startActivity(in);
									}
								});
					} else {
						mViewHolder.pub_photo.setVisibility(View.GONE);
						mViewHolder.pictureGallery.setVisibility(View.VISIBLE);
						loadImages(mViewHolder.pictureGallery, images);
					}
				} else {
					mViewHolder.pub_photo.setVisibility(View.GONE);
					mViewHolder.pictureGallery.setVisibility(View.GONE);
					loadImages(mViewHolder.pictureGallery, images);
				}
				// A grid tap passes the tapped cell's index as "position", so the viewer can open
				// at that image.
				mViewHolder.pictureGallery
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapter,
									View view, int position, long id) {
								Intent in = new Intent(context,
										ImageZSActivity.class);
								in.putExtra("urls", images);
								in.putExtra("imgPre", URLs.HOST);
								in.putExtra("position", position);
								context.startActivity(in);
							}
						});

				// The full comment list is recorded in discussList for later rebinding, but only
				// the first three comments are drawn. When CommentCount exceeds 3, a "查看全部评论(n)"
				// line follows; for example, 5 comments give three rows plus "(5)".
				List<TalkComment> commentList = di.Comments;
				discussList.add(di.Comments);
				if (commentList.size() > 0) {
					for (int i = 0; i < commentList.size(); i++) {
						if (i < 3) {
							TalkComment comment = commentList.get(i);
							LinearLayout ll = new LinearLayout(context);
							ll.setOrientation(LinearLayout.HORIZONTAL);
							TextView tv = new TextView(context);
							// A comment with an At username shows "poster 回复 target"; otherwise
							// the poster's Nickname is shown.
							if (!TextUtils.isEmpty(comment.At.Username)) {
								tv.setText(comment.User.Username
										+ " 回复  " + comment.At.Username);
							} else {
								tv.setText(comment.User.Nickname);
							}
							tv.setTextColor(Color.BLACK);
							TextView tv1 = new TextView(context);
							tv1.setTextColor(context.getResources().getColor(R.color.bookDetail_answer_color));
							tv1.setText(":" + comment.Content);
							ll.addView(tv);
							ll.addView(tv1);
							mViewHolder.commentLayout.addView(ll);
						}
					}
					if (di.CommentCount > 3) {
						TextView tv_look = new TextView(context);
						tv_look.setEllipsize(TruncateAt.END);
						tv_look.setMaxLines(2);
						tv_look.setTextColor(context.getResources().getColor(R.color.common_top_bar_blue));
						tv_look.setText("查看全部评论(" + di.CommentCount + ")");
						mViewHolder.commentLayout.addView(tv_look);
					}
				} else {
				   // With no comments, the iv_comment layout is made visible in place of a
				   // preview.
				   mViewHolder.iv_comment.setVisibility(View.VISIBLE);
				}
				// The book count badge is shown only for a positive BookCount.
				int book = di.User.BookCount;
				if (book > 0) {
					mViewHolder.ll_bookCount.setVisibility(View.VISIBLE);
					mViewHolder.bookCount.setText(book + "");
				} else {
					mViewHolder.ll_bookCount.setVisibility(View.GONE);
				}
			} else {
				// Rebinding an already built row reuses its holder from the view tag. Text and
				// like state come from the current list item, while the comment preview comes from
				// discussList and discussCountList, which loadDiscussData keeps up to date.
				itemView = viewList.get(position + "");
				mViewHolder = (ViewHolder) itemView.getTag();

				final DynamicInfo di = list.get(position);
				mViewHolder.content.setText(di.Content);
				mViewHolder.commentCount.setText(di.CommentCount + "");
				if (di.HasLike) {
					mViewHolder.zanImage.setImageResource(R.drawable.zan_pressed);
					mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_highlight));
					mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
				} else {
					mViewHolder.zanImage.setImageResource(R.drawable.zan_normal);
					mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_normal));
					mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
				}
				mViewHolder.addTime.setText(StringUtils.formatTime(
						new Date().getTime(), new Date(di.Addtime).getTime()));
				mViewHolder.user.setText(di.User.Username);
				mViewHolder.diatance.setText(StringUtils
						.getPointDistance(di.Loc));
				int userPhotoWidth = DensityUtil.dip2px(context, 50);
				String imgUrl = URLs.IMG_TOUXIANG
						+ StringUtils.getUserPhotoAddress(di.User.Id);
				loader.DisplayImage(imgUrl, mViewHolder.photo, userPhotoWidth,
						userPhotoWidth, false);

				mViewHolder.photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = di.User.Id;
						if (MyApplication.getId() != null
								&& MyApplication.getId().equalsIgnoreCase(id)) {
							Intent intent = new Intent(context,
									UserDetailActivity.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									GuestUserDetailActivity.class);
							intent.putExtra("userid", di.User.Id);
							context.startActivity(intent);
						}

					}
				});

				final String[] images = di.Images;
				if (images != null && images.length > 0) {
					if (images.length == 1) {
						mViewHolder.pub_photo.setTag(images[0]);
						mViewHolder.pub_photo.setVisibility(View.VISIBLE);
						mViewHolder.pictureGallery.setVisibility(View.GONE);
						loader.DisplayImage(URLs.HOST + images[0],
								mViewHolder.pub_photo, 0, 0, false);
						mViewHolder.pub_photo
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent in = new Intent(context,
												ImageZSActivity.class);
										in.putExtra("urls", images);
										in.putExtra("imgPre", URLs.HOST);
										context.startActivity(in);
									}
								});
					} else {
						mViewHolder.pub_photo.setVisibility(View.GONE);
						mViewHolder.pictureGallery.setVisibility(View.VISIBLE);
						loadImages(mViewHolder.pictureGallery, images);
					}
				} else {
					mViewHolder.pub_photo.setVisibility(View.GONE);
					mViewHolder.pictureGallery.setVisibility(View.GONE);
					loadImages(mViewHolder.pictureGallery, images);
				}
				mViewHolder.pictureGallery
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapter,
									View view, int position, long id) {
								Intent in = new Intent(context,
										ImageZSActivity.class);
								in.putExtra("urls", images);
								in.putExtra("imgPre", URLs.HOST);
								in.putExtra("position", position);
								context.startActivity(in);
							}
						});

				// The comments come from discussList rather than di.Comments, so a preview
				// replaced by loadDiscussData survives rebinding.
				List<TalkComment> commentList = discussList.get(position);
				if (commentList.size() > 0) {
					// The old preview is removed first so comments do not pile up on each rebind.
					// When the cached list is empty, the existing children are left in place.
					mViewHolder.commentLayout.removeAllViews();
					for (int i = 0; i < commentList.size(); i++) {
						if (i < 3) {
							TalkComment comment = commentList.get(i);
							LinearLayout ll = new LinearLayout(context);
							ll.setOrientation(LinearLayout.HORIZONTAL);
							TextView tv = new TextView(context);
							if (!TextUtils.isEmpty(comment.At.Username)) {
								tv.setText(comment.User.Username
										+ " 回复  " + comment.At.Username);
							} else {
								tv.setText(comment.User.Nickname);
							}
							tv.setTextColor(Color.BLACK);
							TextView tv1 = new TextView(context);
							tv1.setTextColor(context.getResources().getColor(R.color.bookDetail_answer_color));
							tv1.setText(":" + comment.Content);
							ll.addView(tv);
							ll.addView(tv1);
							mViewHolder.commentLayout.addView(ll);
						}
					}
					int discussCount = discussCountList.get(position);
					if (discussCount > 3) {
						TextView tv_look = new TextView(context);
						tv_look.setTextColor(context.getResources().getColor(R.color.common_top_bar_blue));
						tv_look.setEllipsize(TruncateAt.END);
						tv_look.setMaxLines(2);
						tv_look.setText("查看全部评论(" + discussCount + ")");
						mViewHolder.commentLayout.addView(tv_look);
					}
				} else {
					mViewHolder.iv_comment.setVisibility(View.VISIBLE);
				}
				int book = di.User.BookCount;
				if (book > 0) {
					mViewHolder.ll_bookCount.setVisibility(View.VISIBLE);
					mViewHolder.bookCount.setText(book + "");
				} else {
					mViewHolder.ll_bookCount.setVisibility(View.GONE);
				}
			}

			// The menu listener is attached on every bind and reads list.get(position) only when
			// tapped, so it uses whatever post is at that position at the time of the tap.
			mViewHolder.iv_dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String userId = list.get(position).User.Id;
					final String talkId = list.get(position).Id;
					String[] items = null;
					if (isMyTalk) {
						items = new String[] { "删除" };
					} else {
						items = new String[] { "举报" };
					}

					AlertDialog dialog = new AlertDialog.Builder(
							DynamicListActivity.this).setTitle("提示")
							.setItems(items, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									// Deleting sends DELETE to USER_DYNAMIC with "talkid"; the
									// reply returns with flag 6, which reloads page 1.
									if (isMyTalk) {
										// 删除动态
										Map<String, String> params = new HashMap<String, String>();
										params.put("talkid", talkId);
										RequestParams rp = Tools
												.getParamsQueryNew(params,
														DynamicListActivity.this);
										MyApplication.getHttpUtilsInstance()
												.send(HttpMethod.DELETE,
														URLs.USER_DYNAMIC, rp,
														new MyRequestCallBack(
																DynamicListActivity.this,
																6,true));

									} else {
										// Reporting sends the post author's user id, not the post
										// id.
										showReportDialog(userId);
									}
								}
							}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

				}
			});
			// 数据填充完毕，加载事件
			mViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is remembered so the result coming back with request code 115
					// is applied to this row; the whole DynamicInfo travels in the intent as
					// "dynamicInfo".
					currentPositon = position;
					Intent intent = new Intent(context,DynamicDiscussActivity.class);
					intent.putExtra("dynamicInfo", list.get(position));
					context.startActivityForResult(intent, 115);
				}
			});
			mViewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The iv_comment layout shown for posts without comments opens the same
					// discussion screen with the same request code.
					currentPositon = position;
					Intent intent = new Intent(context,DynamicDiscussActivity.class);
					intent.putExtra("dynamicInfo", list.get(position));
					context.startActivityForResult(intent, 115);
				}
			});

			// 赞按钮
			zanLayoutList.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks the post up at tap time; lastTalkId and lastClickTime on the activity
					// are shared by all rows.
					final DynamicInfo info = list.get(position);
					String s1 = info.User.Id;
					final String talkId = info.Id;
					// The first tap ever has no previous id, so it adopts this post's id and then
					// goes through the same-post timing check.
					if (TextUtils.isEmpty(lastTalkId)) {
						lastTalkId = talkId;
					}
					long currentClickTime = new Date().getTime();
					// 同一条动态600毫秒内的重复点击忽略
					if (lastTalkId.equals(talkId)) {
						// Taps on the same post less than 600ms apart are dropped, and each
						// dropped tap also moves lastClickTime forward. Taps at 1000, 1400 and
						// 1900ms are all ignored, because each gap is under 600; a tap at 2600ms
						// goes through.
						if (currentClickTime - lastClickTime < 600) {
							lastClickTime = currentClickTime;
							return;
						} else {
							lastClickTime = currentClickTime;
						}
					} else {
						lastTalkId = talkId;
						lastClickTime = currentClickTime;
					}

					// The like layout stays disabled until ZanCallBack re-enables it on success or
					// failure, which blocks a second request for this row while one is in flight.
					zanLayoutList.get(position).setEnabled(false);
					Map<String, String> params = new HashMap<String, String>();
					params.put("talkid", talkId);
					RequestParams rp = Tools.getParamsQueryNew(params, context);
					// HasLike decides the method: DELETE removes an existing like, and POST adds
					// one. The last ZanCallBack argument tells the callback which one was sent.
					if (info.HasLike) {
						// 取消
						MyApplication.getHttpUtilsInstance().send(
								HttpMethod.DELETE,
								URLs.ZAN,
								rp,
								new ZanCallBack(zanLayoutList.get(position),
										zanImageList.get(position),
										zanCountList.get(position), info, false));
					} else {
						// 赞
						MyApplication.getHttpUtilsInstance().send(
								HttpMethod.POST,
								URLs.ZAN,
								rp,
								new ZanCallBack(zanLayoutList.get(position),
										zanImageList.get(position),
										zanCountList.get(position), info, true));

					}

				}
			});
			return itemView;
		}

		/** 点赞回调，获取数据后显示效果 **/
		class ZanCallBack extends RequestCallBack<String> {
			/**
			 * Holds the row's like views and its DynamicInfo, so the reply can update both without
			 * looking up the position again.
			 */
			private ImageView zanImage;
			private TextView zanText;
			private DynamicInfo dynamicInfo;
			private boolean flag;
			private LinearLayout zanLayout;

			public ZanCallBack(LinearLayout layout, ImageView zanImage,
					TextView zanText, DynamicInfo dynamicInfo, boolean flag) {
				this.zanImage = zanImage;
				this.zanText = zanText;
				this.dynamicInfo = dynamicInfo;
				this.flag = flag;
				this.zanLayout = layout;
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// 赞失败
				UIHelper.ToastMessage(context, "操作失败");
				// On failure, nothing is changed except re-enabling the layout for another try.
				zanLayout.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The response body is not read; success alone flips the state. Because the
				// DynamicInfo is changed in place, a later rebind of the cached row shows the same
				// count and image.
				if (flag) {
					dynamicInfo.LikeCount++;
					dynamicInfo.HasLike = true;
					zanImage.setImageResource(R.drawable.zan_pressed);
					zanText.setTextColor(context.getResources().getColor(
							R.color.zan_text_color_highlight));
					zanText.setText(String.valueOf(dynamicInfo.LikeCount));
				} else {
					dynamicInfo.LikeCount--;
					// The count never goes below zero when unliking: 0 would become -1 and is set
					// back to 0.
					if (dynamicInfo.LikeCount < 0) {
						dynamicInfo.LikeCount = 0;
					}
					dynamicInfo.HasLike = false;
					zanImage.setImageResource(R.drawable.zan_normal);
					zanText.setTextColor(context.getResources().getColor(
							R.color.zan_text_color_normal));
					zanText.setText(String.valueOf(dynamicInfo.LikeCount));
				}
				zanLayout.setEnabled(true);
			}

		}

		/**
		 * Applies a post returned from the discussion screen to the row at position. It keeps at
		 * most three comments, stores them and the new CommentCount in the per-row caches, and
		 * rebuilds that row's comment layout.
		 */
		@SuppressLint("ResourceAsColor")
		public void loadDiscussData(DynamicInfo di, int position) {
			List<TalkComment> commentList = di.Comments;
			List<TalkComment> currentList = new ArrayList<TalkComment>();
			// For example, 5 comments keep indices 0 to 2, while 2 comments keep both.
			if (commentList.size() > 3) {
				for (int i = 0; i < 3; i++) {
					currentList.add(commentList.get(i));
				}
			} else {
				for (int i = 0; i < commentList.size(); i++) {
					currentList.add(commentList.get(i));
				}
			}
			// 更新评论数据，再重建评论视图
			discussCountList.set(position, di.CommentCount);
			// Storing the trimmed list means the cached-row branch of initView later draws the
			// same three comments.
			discussList.set(position, currentList);
			// The count label shows the size of the returned Comments list, whereas the "see all"
			// line below uses CommentCount.
			commentCountList.get(position).setText(commentList.size() + "");
			layoutList.get(position).removeAllViews();

			if (commentList.size() > 0) {
				for (TalkComment comment : currentList) {
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					TextView tv = new TextView(context);
					if (!TextUtils.isEmpty(comment.At.Username)) {
						tv.setText(comment.User.Username + " 回复  "
								+ comment.At.Username);
					} else {
						tv.setText(comment.User.Nickname);
					}
					tv.setTextColor(Color.BLACK);
					TextView tv1 = new TextView(context);
					tv1.setTextColor(context.getResources().getColor(R.color.bookDetail_answer_color));
					tv1.setText(": " + comment.Content);
					ll.addView(tv);
					ll.addView(tv1);
					layoutList.get(position).addView(ll);
				}
				int discussCount = di.CommentCount;
				if (discussCount > 3) {
					TextView tv_look = new TextView(context);
					tv_look.setTextColor(context.getResources().getColor(R.color.common_top_bar_blue));
					tv_look.setText("查看全部评论(" + discussCount + ")");
					layoutList.get(position).addView(tv_look);
				}
			} else {
				// An empty comment list shows a plain "暂无评论" text line in place of a preview.
				TextView tv = new TextView(context);
				tv.setText("暂无评论");
				layoutList.get(position).addView(tv);
			}

		}

		/**
		 * Stored as the tag of each inflated row and read back in the cached-row branch of
		 * initView.
		 */
		public class ViewHolder {
			public ImageView photo;
			public TextView content;
			public TextView sex;
			public TextView constellation;
			public TextView user;
			public TextView addTime;
			public MyGridView pictureGallery;
			public TextView commentCount;
			public LinearLayout zanLayout;
			public ImageView zanImage;
			public TextView zanCount;
			public TextView diatance;
			public ImageView pub_photo;
			public LinearLayout commentLayout;
			public LinearLayout iv_comment;
			public ImageView iv_dialog;
			public LinearLayout dialogLayout;
			public LinearLayout parentLayout;
			public LinearLayout ll_bookCount;
			public TextView bookCount;
		}

		/**
		 * A new gallery adapter is created on each bind, for both new and cached rows.
		 */
		private void loadImages(GridView gallery, final String[] images) {

			gallery.setAdapter(new MyGalleryAdapter(images));
		}

		class MyGalleryAdapter extends BaseAdapter {
			private String[] images;

			public MyGalleryAdapter(String[] images) {
				this.images = images;
			}

			@Override
			public int getCount() {
				// A null image array gives zero cells, which is why loadImages can be called for
				// posts without images.
				return images == null ? 0 : images.length;
			}

			@Override
			public Object getItem(int position) {
				// Items are identified only by position; the image path is read straight from the
				// array in getView.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				mViewHolder.pictureGallery.getWidth();
				// A new square ImageView of imgWidth pixels is created for every cell rather than
				// reusing convertView, and it is centre-cropped. The path is also stored as the
				// view's tag.
				ImageView image = new ImageView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						imgWidth, imgWidth);
				image.setLayoutParams(params);
				image.setScaleType(ScaleType.CENTER_CROP);
				image.setTag(images[position]);
				loader.DisplayImage(URLs.HOST + images[position], image,
						imgWidth, imgWidth, false);
				return image;
			}

		}

		/**
		 * Long-press menu with a single "复制" item. The chosen label is compared to decide whether
		 * to put the text on the activity's clipboard.
		 */
		private void showDialog(final String text) {
			String[] copyItems = { "复制" };
			final String[] items = copyItems;
			if (items.length > 0) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (items[which].equals("复制")) {
									clip.setText(text);
								}
							}
						}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}

	/**
	 * Sends the reported user id and the chosen reason label itself as "reportType" in a POST to
	 * URLs.REPORT. The reply comes back with flag 7.
	 */
	private void showReportDialog(final String id) {
		final String[] items = { "骚扰信息", "虚假身份", "广告欺诈", "不当发言" };
		AlertDialog dialog = new AlertDialog.Builder(DynamicListActivity.this)
				.setTitle("举报说说").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Map<String, String> params = new HashMap<String, String>();
						params.put("reportuserid", id);
						params.put("reportType", items[which]);
						RequestParams rp = Tools.getParamsQueryNew(params,
								DynamicListActivity.this);
						MyApplication.getHttpUtilsInstance().send(
								HttpMethod.POST, URLs.REPORT, rp,
								new MyRequestCallBack(DynamicListActivity.this,
										7,true));

					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always restarts from page 1 and uses REFERSH, so the list is cleared and
		// rebuilt.
		pageNo = 1;
		loadData(REFERSH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; an empty or failed reply undoes this in the
		// reply handlers.
		pageNo++;
		loadData(LOAD_MORE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 115 from the discussion screen are handled. The updated
		// post returned under "dynamicInfo" is written into the row saved in currentPositon.
		if (requestCode == 115 && resultCode == RESULT_OK) {
			DynamicInfo dynamicData = (DynamicInfo) data
					.getSerializableExtra("dynamicInfo");
			dynamicAdapter.loadDiscussData(dynamicData, dynamicAdapter.currentPositon);
		}
	}

	/**
	 * Obtained in onCreate and used by the adapter's copy dialog.
	 */
	private ClipboardManager clip;
	/**
	 * Debounce state for like taps, shared across all rows: the post last tapped and when, in
	 * milliseconds.
	 */
	private String lastTalkId;
	private long lastClickTime = 0;
}
