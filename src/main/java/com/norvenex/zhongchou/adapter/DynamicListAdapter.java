/*
 * Renders a feed of DynamicInfo posts as list rows: the author's avatar, name, age, star sign and
 * distance, the text, one image or a grid of thumbnails, up to three comments, and a like control.
 * initView inflates each position once and caches the row in viewList. On that first pass it
 * appends the row's views and comment data to several parallel lists, which later code reads back
 * by position, so those lists stay aligned only while rows are first built in position order. Taps
 * open profile, image-viewer and discussion screens, or send a like request whose ZanCallBack
 * updates the shared model and the tapped row. loadDiscussData lets the caller redraw one row's
 * comment preview afterwards.
 */
package com.norvenex.zhongchou.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.DynamicDiscussActivity;
import com.norvenex.zhongchou.GuestUserDetailActivity;
import com.norvenex.zhongchou.ImageZSActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.UserDetailActivity;
import com.norvenex.zhongchou.entity.DynamicInfo;
import com.norvenex.zhongchou.entity.TalkComment;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListAdapter extends ListBaseAdapter<DynamicInfo> {
	private final String TAG = "DynamicListAdapter";
	private Activity context;
	private List<DynamicInfo> list;
	private ImageLoader loader;
	private int bigImgWidth;
	/**
	 * These lists each get one entry per row, appended only the first time that row is inflated.
	 * Index i is then read back as row position i by the like listener and loadDiscussData.
	 */
	private ArrayList<LinearLayout> layoutList;
	private ArrayList<View> dividerList;
	private ArrayList<LinearLayout> zanLayoutList;
	private ArrayList<TextView> commentCountList;
	private ArrayList<TextView> zanCountList;
	private ArrayList<ImageView> zanImageList;
	/**
	 * The key is the position as a decimal string. Entries are never removed here, so a row view
	 * stays bound to the position it was first built for.
	 */
	public HashMap<String, View> viewList;// 存储列表中所有view
	/**
	 * Appended with the server's CommentCount on first inflation and overwritten by
	 * loadDiscussData. The rebinding branch of initView reads it to decide whether to add the
	 * "view all" line.
	 */
	public ArrayList<Integer> discussCountList; // 存储有多少条评论
	/**
	 * Starts as the full di.Comments list; loadDiscussData replaces it with at most three
	 * comments, which is what a rebound row then shows.
	 */
	public List<List<TalkComment>> discussList; // 存储有评论的内容
	private ReportOrDeleteListener listener;
	private DiscussListener discussListener;
	private int gridWidth;
	private int imgWidth;
	private int currentPosition = 0;
	/**
	 * Set by both comment-area tap handlers just before the discussion screen is started for a
	 * result, recording which row opened it.
	 */
	public int currentPositon;
	private Fragment mFragment;
	public HashMap<Integer, ImageView> viewMap;
	private ViewHolder mViewHolder;
	private ArrayList<MyGridView> gridViewList = new ArrayList<>();

	/**
	 * Debounce state for like taps, shared by all rows: the last post tapped and when.
	 */
	private long lastClickTime = 0;
	private String lastTalkId;

	public DynamicListAdapter(Activity context, List<DynamicInfo> list, Fragment fragment) {
		super(context, list);
		this.list = list;
		this.context = context;
		this.mFragment = fragment;
		loader = new ImageLoader(context);
		bigImgWidth = DensityUtil.dip2px(context, 150);
		layoutList = new ArrayList<>();
		dividerList = new ArrayList<>();
		zanLayoutList = new ArrayList<>();
		commentCountList = new ArrayList<>();
		zanCountList = new ArrayList<>();
		zanImageList = new ArrayList<>();
		viewList = new HashMap<String, View>();
		discussCountList = new ArrayList<Integer>();
		discussList = new ArrayList<List<TalkComment>>();

		int gap = DensityUtil.dip2px(context, 10);
		int width = CommonUtil.getScreenWidth(context);
		// The grid is 70% of the screen width, and each thumbnail is a third of the grid after one
		// gap. For a 1080 px screen and a 30 px gap: gridWidth = 756, imgWidth = (756 - 30) / 3 =
		// 242.
		gridWidth = width * 7 / 10;
		imgWidth = (gridWidth - gap) / 3;
		viewMap = new HashMap<>();
	}

	/**
	 * Null observers are dropped instead of being passed to the base class.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.registerDataSetObserver(observer);
		}
	}

	/**
	 * Builds a row in one of two modes. On the first call for a position it inflates the layout,
	 * fills a ViewHolder, appends to the parallel lists and adds comment views from di.Comments.
	 * Later calls take the cached view from viewList and rebind text, images and comments from
	 * discussList and discussCountList. The incoming rowView is only overwritten, never reused.
	 * The comment and like listeners are attached after the branch in both modes.
	 */
	@SuppressLint("ResourceAsColor") @Override
	public View initView(final int position, View rowView, ViewGroup parent) {
		final String[] images;
		// Caching is per position, not per recycled view, so each position is inflated at most
		// once.
		if (viewList.get(position + "") == null) { // 之前没有初始化
			rowView = LayoutInflater.from(context).inflate(R.layout.item_dynamicinfo, parent, false);
			viewList.put(position + "", rowView);
			mViewHolder = new ViewHolder();
			mViewHolder.photo = (ImageView) rowView.findViewById(R.id.item_discussinfo_ib);
			mViewHolder.content = (TextView) rowView.findViewById(R.id.item_discuss_content);
			mViewHolder.sex = (TextView) rowView.findViewById(R.id.item_discuss_sex);
			mViewHolder.constellation = (TextView) rowView.findViewById(R.id.item_discuss_constellation);
			mViewHolder.user = (TextView) rowView.findViewById(R.id.item_discuss_user);
			mViewHolder.addTime = (TextView) rowView.findViewById(R.id.item_discuss_addtime);
			mViewHolder.pictureGallery = (MyGridView) rowView.findViewById(R.id.item_dynamic_gallery);
			mViewHolder.diatance = (TextView) rowView.findViewById(R.id.item_discuss_distance);
			mViewHolder.pub_photo = (ImageView) rowView.findViewById(R.id.item_dynamic_iv);
			mViewHolder.iv_dialog = (ImageView) rowView.findViewById(R.id.item_discuss_iv);
			mViewHolder.commentLayout = (LinearLayout) rowView.findViewById(R.id.item_dynamic_commentlayout);
			mViewHolder.iv_comment = (LinearLayout) rowView.findViewById(R.id.item_dynamic_comment);
			mViewHolder.commentCount = (TextView) rowView.findViewById(R.id.item_dynamic_comment_count);
			mViewHolder.zanLayout = (LinearLayout) rowView.findViewById(R.id.item_dynamic_zan);
			mViewHolder.zanImage = (ImageView) rowView.findViewById(R.id.item_dynamic_zan_img);
			mViewHolder.zanCount = (TextView) rowView.findViewById(R.id.item_dynamic_zan_count);
			mViewHolder.parentLayout = (LinearLayout) rowView.findViewById(R.id.item_dynamic_parentcommentlayout);
			mViewHolder.ll_bookCount = (LinearLayout) rowView.findViewById(R.id.fragment_nearPeople_bookcount);
			mViewHolder.bookCount = (TextView) rowView.findViewById(R.id.fragment_nearpeople_tv_bookcount);
			mViewHolder.itemDivider = rowView.findViewById(R.id.item_dynamic_divider);
			// The grid is forced to gridWidth so the imgWidth cells computed in the constructor
			// fit its width.
			android.widget.LinearLayout.LayoutParams gridView_params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			mViewHolder.pictureGallery.setLayoutParams(gridView_params);

			// The holder is stored as the tag so the rebinding branch can retrieve it from the
			// cached view.
			rowView.setTag(mViewHolder);

			// 存储该view
			layoutList.add(mViewHolder.commentLayout);
			dividerList.add(mViewHolder.itemDivider);
			zanLayoutList.add(mViewHolder.zanLayout);
			commentCountList.add(mViewHolder.commentCount);
			zanCountList.add(mViewHolder.zanCount);
			zanImageList.add(mViewHolder.zanImage);
			final DynamicInfo di = list.get(position);

			// This is the only place discussCountList grows, so its index equals the position only
			// when rows are inflated in order.
			discussCountList.add(di.CommentCount);
			mViewHolder.content.setText(di.Content);
			mViewHolder.commentCount.setText(di.CommentCount + "");
			// The divider and comment area are shown only for a positive count; zero or negative
			// hides both.
			if (di.CommentCount > 0) {
				mViewHolder.itemDivider.setVisibility(View.VISIBLE);
				mViewHolder.commentLayout.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.itemDivider.setVisibility(View.GONE);
				mViewHolder.commentLayout.setVisibility(View.GONE);
			}
			// 是否已点赞
			if (di.HasLike) {
				mViewHolder.zanImage.setImageResource(R.drawable.zan_pressed);
				mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_highlight));
				mViewHolder.zanCount.setText(di.LikeCount + "");
			} else {
				mViewHolder.zanImage.setImageResource(R.drawable.zan_normal);
				mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_normal));
				mViewHolder.zanCount.setText(di.LikeCount + "");
			}

			// The relative time is computed against the current clock, so every rebind refreshes
			// it.
			mViewHolder.addTime.setText(StringUtils.formatTime(new Date().getTime(), new Date(di.Addtime).getTime()));
			mViewHolder.user.setText(di.User.Username);
			mViewHolder.diatance.setText(StringUtils.getPointDistance(di.Loc));
			// Every Sex value other than the one tested takes the second branch and gets the ♀
			// symbol.
			if (di.User.Sex.equalsIgnoreCase("男")) {
				mViewHolder.sex.setText("\u2642" + StringUtils.getAgeByBirthday(di.User.Birthday + ""));
			} else {// 女
				mViewHolder.sex.setText("\u2640" + StringUtils.getAgeByBirthday(di.User.Birthday + ""));
			}
			StringUtils.formatBirthday(di.User.Birthday + "");
			// Any exception while formatting the birthday or computing the star sign hides that
			// label instead of failing the row.
			try {
				mViewHolder.constellation.setText(ConstellationUtil.calculateConstellation(StringUtils.formatBirthday(di.User.Birthday + "")));
			} catch (Exception e) {
				mViewHolder.constellation.setVisibility(View.GONE);
			}
			int userPhotoWidth = DensityUtil.dip2px(context, 50);
			// The avatar URL is derived from the user id alone and is loaded as a 50 dp square.
			String imgUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(di.User.Id);
			loader.DisplayImage(imgUrl, mViewHolder.photo, userPhotoWidth, userPhotoWidth, false);

			mViewHolder.photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userid = di.User.Id;
					// The id comparison ignores case. When MyApplication.getId() is null, every
					// tap opens the guest profile with the userid extra.
					if (MyApplication.getId() != null && MyApplication.getId().equalsIgnoreCase(userid)) {
						Intent in = new Intent(DynamicListAdapter.this.context, UserDetailActivity.class);
						DynamicListAdapter.this.context.startActivity(in);
					} else {
						Intent in = new Intent(DynamicListAdapter.this.context, GuestUserDetailActivity.class);
						in.putExtra("userid", di.User.Id);
						DynamicListAdapter.this.context.startActivity(in);
					}
				}
			});

			// The report/delete listener receives true when the post's author is the current user.
			// It must be set through setReportOrDeleteListener before any tap.
			mViewHolder.iv_dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = di.User.Id;
					String talkId = di.Id;
					if (MyApplication.getId() != null && MyApplication.getId().equalsIgnoreCase(userId)) {
						listener.onReportOrDeleteListener(list.get(position), talkId, userId, true);
					} else {
						listener.onReportOrDeleteListener(list.get(position), talkId, userId, false);
					}
				}
			});
			// With one image it is shown full size (0, 0 sizes) in pub_photo. With more,
			// thumbnails go in the grid. With none, both are hidden and the grid still gets a
			// fresh adapter whose count is 0.
			images = di.Images;
			if (images != null && images.length > 0) {// 有图片
				if (images.length == 1) {// 只有一张图片时
					// The tag keeps the relative image path on the view.
					mViewHolder.pub_photo.setTag(images[0]);
					mViewHolder.pub_photo.setVisibility(View.VISIBLE);
					mViewHolder.pictureGallery.setVisibility(View.GONE);
					loader.DisplayImage(URLs.HOST + images[0], mViewHolder.pub_photo, 0, 0, false);

					mViewHolder.pub_photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent in = new Intent(DynamicListAdapter.this.context, ImageZSActivity.class);
							// The viewer gets the relative paths and the host prefix separately,
							// and no position, so it starts at its default.
							in.putExtra("urls", images);
							in.putExtra("imgPre", URLs.HOST);
							DynamicListAdapter.this.context.startActivity(in);
						}
					});
				} else {
					mViewHolder.pub_photo.setVisibility(View.GONE);
					mViewHolder.pictureGallery.setVisibility(View.VISIBLE);
					loadImages(mViewHolder.pictureGallery, images);
				}
			} else {// 无图片
				mViewHolder.pub_photo.setVisibility(View.GONE);
				mViewHolder.pictureGallery.setVisibility(View.GONE);
				// A null or empty array gives MyGalleryAdapter a count of 0, which replaces any
				// earlier adapter on this grid.
				loadImages(mViewHolder.pictureGallery, images);
			}

			// This position parameter is the tapped cell's index inside the grid, not the row's,
			// and it is passed to the viewer as the start image.
			mViewHolder.pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					{
						Intent in = new Intent(DynamicListAdapter.this.context, ImageZSActivity.class);
						in.putExtra("urls", images);
						in.putExtra("imgPre", URLs.HOST);
						in.putExtra("position", position);
						DynamicListAdapter.this.context.startActivity(in);
					}
				}
			});

			// 有评论
			List<TalkComment> commentList = di.Comments;
			// The full list is stored, so di.Comments must be non-null. loadDiscussData may later
			// trim it to three.
			discussList.add(di.Comments);
			if (commentList.size() > 0) {

				// Each comment becomes a horizontal pair: a black label, either "User 回复 At" when
				// At has a username or the commenter's nickname, then the content in grey after a
				// colon.
				for (TalkComment tc : commentList) {
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					TextView tv = new TextView(context);
					if (!TextUtils.isEmpty(tc.At.Username)) {
						tv.setText(tc.User.Username + " 回复  " + tc.At.Username);
					} else {
						tv.setText(tc.User.Nickname);
					}
					tv.setTextColor(Color.BLACK);

					TextView tv1 = new TextView(context);
					tv1.setTextColor(Color.parseColor("#999999"));
					tv1.setText(":" + tc.Content);
					ll.addView(tv);
					ll.addView(tv1);
					mViewHolder.commentLayout.addView(ll);
				}

				// 大于3条评论时显示查看全部
				if (di.CommentCount > 3) {
					TextView tv_look = new TextView(context);
					tv_look.setEllipsize(TextUtils.TruncateAt.END);
					tv_look.setMaxLines(2);
					tv_look.setTextColor(Color.BLACK);
					tv_look.setText("查看全部评论(" + di.CommentCount + ")");
					mViewHolder.commentLayout.addView(tv_look);
				}
			}

			int book = di.User.BookCount;
			if (book > 0) {
				mViewHolder.ll_bookCount.setVisibility(View.VISIBLE);
				mViewHolder.bookCount.setText(book + "");
			} else {
				mViewHolder.ll_bookCount.setVisibility(View.GONE);
			}
		} else {
			// The rebinding branch takes the cached view and its holder. The sex, constellation
			// and report handlers set on first inflation stay as they were.
			rowView = viewList.get(position + "");
			mViewHolder = (ViewHolder) rowView.getTag();
			final DynamicInfo di = list.get(position);

			mViewHolder.content.setText(di.Content);
			mViewHolder.commentCount.setText(di.CommentCount + "");
			// 是否已点赞
			if (di.HasLike) {
				mViewHolder.zanImage.setImageResource(R.drawable.zan_pressed);
				mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_highlight));
				mViewHolder.zanCount.setText(di.LikeCount + "");
			} else {
				mViewHolder.zanImage.setImageResource(R.drawable.zan_normal);
				mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_normal));
				mViewHolder.zanCount.setText(di.LikeCount + "");
			}
			mViewHolder.addTime.setText(StringUtils.formatTime(new Date().getTime(), new Date(di.Addtime).getTime()));
			mViewHolder.user.setText(di.User.Username);
			mViewHolder.diatance.setText(StringUtils.getPointDistance(di.Loc));
			int userPhotoWidth = DensityUtil.dip2px(context, 50);
			String imgUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(di.User.Id);
			loader.DisplayImage(imgUrl, mViewHolder.photo, userPhotoWidth, userPhotoWidth, false);

			mViewHolder.photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userid = di.User.Id;
					if (MyApplication.getId() != null && MyApplication.getId().equalsIgnoreCase(userid)) {
						Intent in = new Intent(DynamicListAdapter.this.context, UserDetailActivity.class);
						DynamicListAdapter.this.context.startActivity(in);
					} else {
						Intent in = new Intent(DynamicListAdapter.this.context, GuestUserDetailActivity.class);
						in.putExtra("userid", di.User.Id);
						DynamicListAdapter.this.context.startActivity(in);
					}
				}
			});

			images = di.Images;
			if (images != null && images.length > 0) {// 有图片
				if (images.length == 1) {// 只有一张图片时
					mViewHolder.pub_photo.setTag(images[0]);
					mViewHolder.pub_photo.setVisibility(View.VISIBLE);
					mViewHolder.pictureGallery.setVisibility(View.GONE);
					loader.DisplayImage(URLs.HOST + images[0], mViewHolder.pub_photo, 0, 0, false);

					mViewHolder.pub_photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent in = new Intent(DynamicListAdapter.this.context, ImageZSActivity.class);
							in.putExtra("urls", images);
							in.putExtra("imgPre", URLs.HOST);
							DynamicListAdapter.this.context.startActivity(in);
						}
					});
				} else {
					mViewHolder.pub_photo.setVisibility(View.GONE);
					mViewHolder.pictureGallery.setVisibility(View.VISIBLE);
					loadImages(mViewHolder.pictureGallery, images);
				}
			} else {// 无图片
				mViewHolder.pub_photo.setVisibility(View.GONE);
				mViewHolder.pictureGallery.setVisibility(View.GONE);
				loadImages(mViewHolder.pictureGallery, images);
			}

			mViewHolder.pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					{
						Intent in = new Intent(DynamicListAdapter.this.context, ImageZSActivity.class);
						in.putExtra("urls", images);
						in.putExtra("imgPre", URLs.HOST);
						in.putExtra("position", position);
						DynamicListAdapter.this.context.startActivity(in);
					}
				}
			});

			// Comments here come from discussList, which may have been trimmed by loadDiscussData,
			// rather than from di.Comments.
			List<TalkComment> commentList = discussList.get(position);
			if (commentList.size() > 0) {// 有评论
				// Old comment rows are cleared before re-adding, so rebinding a row with comments
				// doesn't stack duplicates.
				mViewHolder.commentLayout.removeAllViews();
				for (TalkComment tc : commentList) {
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					TextView tv = new TextView(context);
					if (!TextUtils.isEmpty(tc.At.Username)) {
						tv.setText(tc.User.Username + " 回复  " + tc.At.Username);
					} else {
						tv.setText(tc.User.Nickname);
					}
					tv.setTextColor(Color.BLACK);

					TextView tv1 = new TextView(context);
					tv1.setTextColor(Color.parseColor("#999999"));
					tv1.setText(":" + tc.Content);
					ll.addView(tv);
					ll.addView(tv1);
					mViewHolder.commentLayout.addView(ll);
				}

				// Uses the stored count, which loadDiscussData may have updated since first
				// inflation.
				if (discussCountList.get(position) > 3) {// 大于3条评论
					TextView tv_look = new TextView(context);
					tv_look.setTextColor(Color.BLACK);
					tv_look.setEllipsize(TextUtils.TruncateAt.END);
					tv_look.setMaxLines(2);

					tv_look.setText("查看全部评论(" + String.valueOf(discussCountList.get(position)) + ")");
					mViewHolder.commentLayout.addView(tv_look);

				}
			}

			int book = di.User.BookCount;
			if (book > 0) {
				mViewHolder.ll_bookCount.setVisibility(View.VISIBLE);
				mViewHolder.bookCount.setText(book + "");
			} else {
				mViewHolder.ll_bookCount.setVisibility(View.GONE);
			}
		}

		// The activity is started through the fragment, so the result with request code 115 comes
		// back to that fragment. currentPositon is set first so the result can be matched to this
		// row.
		mViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPositon = position;
				// 跳转到回复页
				Intent intent = new Intent(context, DynamicDiscussActivity.class);
				// The cast needs the DynamicInfo instance to be Serializable at runtime, or it
				// throws ClassCastException.
				intent.putExtra("dynamicInfo", (Serializable) list.get(position));
				mFragment.startActivityForResult(intent, 115);
			}
		});

		mViewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPositon = position;
				// 跳转到回复页
				Intent intent = new Intent(context, DynamicDiscussActivity.class);
				intent.putExtra("dynamicInfo", (Serializable) list.get(position));
				mFragment.startActivityForResult(intent, 115);
			}
		});

		// The like layout is fetched from zanLayoutList by position, which relies on that list
		// lining up with positions.
		zanLayoutList.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DynamicInfo info = list.get(position);
				String s1 = info.User.Id;
				String talkId = info.Id;

				// The first like tap ever seeds lastTalkId, so it counts as the same post. With
				// lastClickTime still 0 it is never debounced.
				if (TextUtils.isEmpty(lastTalkId))
					lastTalkId = talkId;

				// 同一条动态600毫秒内的重复点击忽略
				long currentClickTime = new Date().getTime();
				// A tap on the same post within 600 ms is ignored but still moves lastClickTime.
				// For taps at 1000, 1400 and 1900 ms, the second and third are ignored, because
				// 1900 - 1400 = 500. A tap on a different post always proceeds and resets the
				// window.
				if (lastTalkId.equals(talkId)) {
					if (currentClickTime - lastClickTime < 600) {
						lastClickTime = currentClickTime;
						return;
					} else
						lastClickTime = currentClickTime;
				} else {
					lastTalkId = talkId;
					lastClickTime = currentClickTime;
				}

				// The control stays disabled until ZanCallBack re-enables it on success or
				// failure, so one row never has two like requests in flight.
				zanLayoutList.get(position).setEnabled(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("talkid", talkId);
				RequestParams rp = Tools.getParamsQueryNew(params, context);
				// The current HasLike picks the method on the same URL: DELETE to unlike, POST to
				// like. The matching flag tells the callback which way to update.
				if (info.HasLike) {
					// 已点赞
					MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.DELETE, URLs.ZAN, rp,
							new ZanCallBack(zanLayoutList.get(position), zanImageList.get(position), zanCountList.get(position), info, false));
				} else {
					// 未点赞
					MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.ZAN, rp,
							new ZanCallBack(zanLayoutList.get(position), zanImageList.get(position), zanCountList.get(position), info, true));
				}

			}
		});

		return rowView;
	}

	/**
	 * Redraws one row's comment area from a fresh DynamicInfo, usually after the discussion screen
	 * returns. It uses set, not add, so that row must already have been inflated, or the list
	 * access throws IndexOutOfBoundsException.
	 */
	@SuppressLint("ResourceAsColor")
	public void loadDiscussData(DynamicInfo di, int position) {

		List<TalkComment> commentList = di.Comments;
		List<TalkComment> currentList = new ArrayList<TalkComment>();
		// Only the first three comments are kept. With 5 comments, 3 are shown plus "查看全部评论(5)";
		// with 2, both are shown and no extra line.
		if (commentList.size() > 3) {// 大于3条评论
			for (int a = 0; a < 3; a++) {
				currentList.add(commentList.get(a));
			}
		} else {// 小于3条评论
			for (int a = 0; a < commentList.size(); a++) {
				currentList.add(commentList.get(a));
			}
		}

		// discussCountList stores the server CommentCount for later rebinds, while the visible
		// count label and "view all" line here use the size of the fetched list.
		discussCountList.set(position, di.CommentCount);
		discussList.set(position, currentList);
		commentCountList.get(position).setText(commentList.size() + "");
		// The area is always emptied first, so the redraw replaces the earlier comments instead of
		// appending to them.
		layoutList.get(position).removeAllViews();
		if (commentList.size() > 0) {// 有评论

			dividerList.get(position).setVisibility(View.VISIBLE);
			layoutList.get(position).setVisibility(View.VISIBLE);
			for (TalkComment entity : currentList) {
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = new TextView(context);
				if (!TextUtils.isEmpty(entity.At.Username)) {
					tv.setText(entity.User.Username + " 回复  " + entity.At.Username);
				} else {
					tv.setText(entity.User.Nickname);
				}
				tv.setTextColor(Color.BLACK);

				TextView tv1 = new TextView(context);
				tv1.setTextColor(Color.parseColor("#999999"));
				tv1.setText(": " + entity.Content);
				ll.addView(tv);
				ll.addView(tv1);
				layoutList.get(position).addView(ll);
			}

			if (commentList.size() > 3) {
				TextView tv_look = new TextView(context);
				tv_look.setTextColor(Color.BLACK);
				tv_look.setText("查看全部评论(" + commentList.size() + ")");

				layoutList.get(position).addView(tv_look);
			}
		} else {

			// With no comments a placeholder text is added, and the divider and layout visibility
			// are left as they were.
			TextView tv = new TextView(context);
			tv.setText("暂无评论");
			layoutList.get(position).addView(tv);
		}
	}

	/**
	 * Holds the views looked up once per row, so rebinding skips findViewById.
	 */
	public static final class ViewHolder {
		public ImageView photo;
		public TextView content;
		public TextView sex;
		public TextView constellation;
		public TextView user;
		public TextView addTime;
		public MyGridView pictureGallery;
		public TextView diatance;
		public ImageView pub_photo;
		public LinearLayout parentLayout;
		public LinearLayout commentLayout;
		public ImageView iv_dialog;
		public LinearLayout iv_comment;
		public TextView commentCount;
		public LinearLayout zanLayout;
		public ImageView zanImage;
		public TextView zanCount;
		public LinearLayout ll_bookCount;
		public TextView bookCount;
		public View itemDivider;
	}

	/**
	 * Each call installs a new adapter, so the grid always reflects the array passed in.
	 */
	private void loadImages(GridView gallery, String[] images) {
		gallery.setAdapter(new MyGalleryAdapter(images));
	}

	/**
	 * Each cell gets a new ImageView of imgWidth × imgWidth, center-cropped and loaded from the
	 * thumbnail path. convertView is not reused.
	 */
	class MyGalleryAdapter extends BaseAdapter {
		private String[] images;

		public MyGalleryAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is just the position; callers use the images array captured by the row's
			// click listener instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mViewHolder.pictureGallery.getWidth();
			ImageView localView = new ImageView(context);
			android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(imgWidth, imgWidth);
			localView.setLayoutParams(params);
			localView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag holds the original path, while the loaded URL is the thumbnail variant.
			localView.setTag(images[position]);
			loader.DisplayImage(URLs.HOST + getSmallImage(images[position]), localView, imgWidth, imgWidth, false);

			return localView;
		}
	}

	/**
	 * Inserts "100_" before the last path segment. For example, "upload/2/a.jpg" becomes
	 * "upload/2/100_a.jpg". A path with no "/", or only a leading one such as "/a.jpg"
	 * (lastIndexOf is 0), returns null.
	 */
	private String getSmallImage(String urlPath) {
		if (urlPath.lastIndexOf("/") > 0) {// 有带/
			String preUrlStr = urlPath.substring(0, urlPath.lastIndexOf("/") + 1);
			String endUrlStr = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
			endUrlStr = "100_" + endUrlStr;
			return preUrlStr + endUrlStr;
		}
		return null;
	}

	/**
	 * The flag is true when the post's author id matches the logged-in id, ignoring case.
	 */
	public interface ReportOrDeleteListener {
		public void onReportOrDeleteListener(DynamicInfo info, String talkId, String userId, boolean flag);
	}

	public void setReportOrDeleteListener(ReportOrDeleteListener listener) {
		this.listener = listener;
	}

	public void setOnDiscussListener(DiscussListener discussListener) {
		this.discussListener = discussListener;
	}

	public interface DiscussListener {
		public void onDiscussListener(DynamicInfo info, int position);
	}

	/**
	 * Holds the tapped row's views and the very DynamicInfo object from the list, so a response
	 * updates both the model and the on-screen row.
	 */
	class ZanCallBack extends RequestCallBack<String> {

		private DynamicInfo dynamicInfo;
		private boolean flag;// 点赞true 取消赞false
		private ImageView zanImage;
		private LinearLayout zanLayout;
		private TextView zanText;

		public ZanCallBack(LinearLayout layout, ImageView zanImage, TextView zanText, DynamicInfo dynamicInfo, boolean flag) {
			this.zanImage = zanImage;
			this.zanText = zanText;
			this.dynamicInfo = dynamicInfo;
			this.flag = flag;
			zanLayout = layout;
		}

		@Override
		public void onFailure(HttpException error, String response) {
			UIHelper.ToastMessage(context, "操作失败");
			zanLayout.setEnabled(true);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			if (flag) {// 点赞 改变小圈和赞数目
				dynamicInfo.LikeCount++;
				dynamicInfo.HasLike = true;
				zanImage.setImageResource(R.drawable.zan_pressed);
				zanText.setTextColor(context.getResources().getColor(R.color.zan_text_color_highlight));
				zanText.setText(dynamicInfo.LikeCount + "");
			} else {
				// 改变小圈和赞数目
				dynamicInfo.LikeCount--;
				// The count is clamped so an unlike never shows below zero: a count of 0 stays 0.
				if (dynamicInfo.LikeCount < 0)
					dynamicInfo.LikeCount = 0;
				dynamicInfo.HasLike = false;
				zanImage.setImageResource(R.drawable.zan_normal);
				zanText.setTextColor(context.getResources().getColor(R.color.zan_text_color_normal));
				zanText.setText(dynamicInfo.LikeCount + "");
			}
			zanLayout.setEnabled(true);
		}
	}

}
