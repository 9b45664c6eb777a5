/*
 * Binds a list of ShuabaInfo posts to item_shuabainfo rows and turns taps on each row into HTTP
 * requests or screen launches. getView fills a ViewHolder cached on each recycled row and switches
 * the time label, the status and cancel panels and the favourite behaviour on fromFlag (1 own
 * posts, 2 favourites, anything else the general feed). Each listener it sets captures that row's
 * ShuabaInfo and position. Like and favourite taps share one 600 ms debounce, disable the tapped
 * layout and send a request whose ZanCallBack or ConcernCallBack changes that same ShuabaInfo
 * object and calls refresh to redraw. Posts with several images get a MyGalleryAdapter grid of
 * thumbnails, while detail and comment taps start screens through the fragment so the results go
 * back there, with currentPositon marking the row.
 */
package com.norvenex.zhongchou.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.android.talk.IMMessage;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.GuestUserDetailActivity;
import com.norvenex.zhongchou.ImageZSActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.ShuabaDetailActivity;
import com.norvenex.zhongchou.ShuabaDiscussActivity;
import com.norvenex.zhongchou.UserDetailActivity;
import com.norvenex.zhongchou.entity.DynamicInfo;
import com.norvenex.zhongchou.entity.ShuabaInfo;
import com.norvenex.zhongchou.entity.TalkComment;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyGridView;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: ShuabaAdapter
 * 
 * @Description: 刷吧列表adapter
 */
public class ShuabaAdapter extends BaseAdapter {
	/**
	 * Log tag string; nothing in this class reads it.
	 */
	private final String TAG = "DynamicListAdapter";
	private Activity context;
	private List<ShuabaInfo> list;
	/**
	 * Reassigned on every getView call, so it always points at the holder of the row bound most
	 * recently, not at the row whose listener is running.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Side length in pixels of each square thumbnail in the multi-image grid, fixed once in the
	 * constructor from the screen width.
	 */
	private int imgWidth;// 传入的gallery中图片的宽度
	/**
	 * Pixel width given to every row's image grid: 70% of the screen width, set in the
	 * constructor.
	 */
	private int gridWidth;
	/**
	 * 150 dp in pixels; computed in the constructor but not read by any method here.
	 */
	private int bigImgWidth;
	private DiscussListener discussListener;
	private Fragment mFragment;
	/**
	 * Any value other than 1 or 2 is treated as the general feed by getView.
	 */
	private int fromFlag;// 1:"我的刷吧"来源,2:"收藏的刷吧"
	/**
	 * Written by the detail, comment and cancel-favourite taps just before they start a screen or
	 * request, so code handling the result can tell which row it came from.
	 */
	public int currentPositon = 0;// 当收藏取消成功时刷新
	private int currentPosition = 0;
	public HashMap<Integer, ImageView> viewMap;
	private String lastTalkId;
	private ArrayList<MyGridView> gridViewList = new ArrayList<MyGridView>();

	/**
	 * One image loader created in the constructor and shared by the avatar, single-image and
	 * grid-thumbnail loads.
	 */
	private ImageLoader loader;
	/**
	 * Taken from the system clipboard service in the constructor; showDialog writes the post text
	 * into it.
	 */
	private ClipboardManager clip;

	/**
	 * Time in ms of the last accepted or rejected like or favourite tap; shared with lastTalkId by
	 * both debounced listeners across all rows.
	 */
	private long lastClickTime = 0L;

	/**
	 * 
	 * @param c
	 *            current context
	 * @param DynamicInfos
	 *            刷吧列表数据
	 * @param mFragment
	 *            用于启动详情和评论页面的fragment
	 * @param fromFlag
	 *            列表来源
	 */
	public ShuabaAdapter(Activity c, List<ShuabaInfo> DynamicInfos,
			Fragment mFragment, int fromFlag) {
		// The list is kept by reference, so later changes the caller makes to it show up after the
		// next notifyDataSetChanged.
		this.list = DynamicInfos;
		context = c;// 引入主Activity
		this.mFragment = mFragment;
		this.fromFlag = fromFlag;
		loader = new ImageLoader(context);
		// Converts 150 dp to pixels for the current screen density.
		bigImgWidth = DensityUtil.dip2px(context, 150);

		int paddWidth = DensityUtil.dip2px(context, 10);
		int screenWidth = CommonUtil.getScreenWidth(context);
		// Example: with a 1080 px screen, gridWidth = 1080 * 7 / 10 = 756 px.
		gridWidth = screenWidth * 7 / 10;
		// Three thumbnails per grid row after removing the 10 dp padding; if dip2px(10) gives 30,
		// imgWidth = (756 - 30) / 3 = 242 px.
		imgWidth = (gridWidth - paddWidth) / 3;

		// 获取剪贴板管理器：
		clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);

	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public ShuabaInfo getItem(int position) {
		// Out-of-range positions still throw from List.get; only a null list yields null.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change when items are removed or added above a
		// row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shuabainfo, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.photo = (ImageView) convertView
					.findViewById(R.id.item_shuaba_ib);
			mViewHolder.content = (TextView) convertView
					.findViewById(R.id.item_shuaba_content);
			mViewHolder.user = (TextView) convertView
					.findViewById(R.id.item_shuaba_user);
			mViewHolder.addTime = (TextView) convertView
					.findViewById(R.id.item_shuaba_addtime);
			mViewHolder.pictureGallery = (MyGridView) convertView
					.findViewById(R.id.item_shuaba_gallery);
			mViewHolder.diatance = (TextView) convertView
					.findViewById(R.id.item_shuaba_distance);
			mViewHolder.pub_photo = (ImageView) convertView
					.findViewById(R.id.item_shuaba_iv);
			mViewHolder.iv_dialog = (ImageView) convertView
					.findViewById(R.id.item_shuaba_iv);
			mViewHolder.chatLayout = (LinearLayout) convertView
					.findViewById(R.id.item_shuaba_chat);
			mViewHolder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.item_shuaba_commentlayout);
			mViewHolder.iv_comment = (LinearLayout) convertView
					.findViewById(R.id.item_shuaba_comment);
			mViewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.item_shuaba_comment_count);
			mViewHolder.zanLayout = (LinearLayout) convertView
					.findViewById(R.id.item_shuaba_zan);
			mViewHolder.zanImage = (ImageView) convertView
					.findViewById(R.id.item_shuaba_zan_img);
			mViewHolder.zanCount = (TextView) convertView
					.findViewById(R.id.item_shuaba_zan_count);
			mViewHolder.concernLayout = (LinearLayout) convertView
					.findViewById(R.id.item_shuaba_concern);
			mViewHolder.concernImage = (ImageView) convertView
					.findViewById(R.id.item_shuaba_concern_img);
			mViewHolder.concernCount = (TextView) convertView
					.findViewById(R.id.item_shuaba_concern_count);
			mViewHolder.parentLayout = (LinearLayout) convertView
					.findViewById(R.id.item_shuaba_parentcommentlayout);
			mViewHolder.ll_bookCount = (LinearLayout) convertView
					.findViewById(R.id.fragment_shuaba_bookcount);
			mViewHolder.bookCount = (TextView) convertView
					.findViewById(R.id.fragment_shuaba_tv_bookcount);
			mViewHolder.itemDivider = convertView
					.findViewById(R.id.item_shuaba_divider);
			mViewHolder.itemState = (LinearLayout) convertView
					.findViewById(R.id.fragment_shuaba_state);
			mViewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.fragment_shuaba_tv_state);
			mViewHolder.detailBtn = (Button) convertView
					.findViewById(R.id.fragment_shuaba_detail);
			mViewHolder.itemCancel = (LinearLayout) convertView
					.findViewById(R.id.fragment_shuaba_cancel_layout);
			mViewHolder.cancelBtn = (Button) convertView
					.findViewById(R.id.fragment_shuaba_collect_cancel);

			// Fixes the grid's width to gridWidth so the three imgWidth columns fit; height
			// follows its content.
			LinearLayout.LayoutParams gridView_params = new LinearLayout.LayoutParams(
					gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			mViewHolder.pictureGallery.setLayoutParams(gridView_params);

			// Storing the holder in the tag lets the else branch skip every findViewById on
			// recycled rows.
			convertView.setTag(mViewHolder);
		} else
			mViewHolder = (ViewHolder) convertView.getTag();
		// Every listener below captures this object, so the callbacks update the same instance the
		// list holds.
		final ShuabaInfo di = list.get(position);

		// A row is reused across positions, so each branch sets the visibility and enabled state
		// of both the status and cancel panels instead of relying on earlier values.
		if (fromFlag == 1) {
			// 我的刷吧
			mViewHolder.itemCancel.setVisibility(View.GONE);
			// Disabled here, so in this list the favourite layout ignores taps and its listener
			// below never runs.
			mViewHolder.concernLayout.setEnabled(false);
			// Own posts show how long ago they were submitted (Addtime); the other lists use
			// Startime and say published.
			mViewHolder.addTime
					.setText(StringUtils.formatTime(
							(new Date()).getTime(),
							(new Date(di.Addtime)).getTime())
							+ "申请");
			mViewHolder.itemState.setVisibility(View.VISIBLE);
			// Checked in order: paid and approved means published, unpaid but approved means
			// approved, verified but not approved means rejected, anything else means still under
			// review.
			if (di.HasPay && di.VerifyRes) {
				mViewHolder.tv_state.setText("已成功发布");
			} else if (!di.HasPay && di.VerifyRes) {
				mViewHolder.tv_state.setText("审核通过");
			} else if (di.Verified && !di.VerifyRes) {
				mViewHolder.tv_state.setText("审核未通过");
			} else {
				mViewHolder.tv_state.setText("正在审核中");
			}
			mViewHolder.detailBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentPositon = position;
					Intent intent = new Intent();
					intent.setClass(context, ShuabaDetailActivity.class);
					intent.putExtra("shuaba_detial_info", di);
					// Request code 122 goes to the fragment's onActivityResult, with
					// currentPositon already pointing at this row.
					mFragment.startActivityForResult(intent, 122);
				}
			});

		} else if (fromFlag == 2) {
			// The favourite layout is disabled in this list too, so un-favouriting goes only
			// through the cancel button.
			mViewHolder.concernLayout.setEnabled(false);
			mViewHolder.itemState.setVisibility(View.GONE);
			mViewHolder.itemCancel.setVisibility(View.VISIBLE);
			mViewHolder.cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// currentPositon is set before the request is sent. ConcernCallBack removes
					// this row's item on success when fromFlag is 2.
					currentPositon = position;

					// 取消收藏刷吧
					Map<String, String> params0 = new HashMap<String, String>();
					params0.put("userid", MyApplication.getId());
					params0.put("modid", di.Id);
					params0.put("module", "flowads");
					// Same parameters as the favourite toggle further down: user id, post id and
					// the fixed module value.
					RequestParams rp0 = Tools.getParamsQueryNew(params0,
							context);
					// DELETE with flag false; in this list ConcernCallBack drops the item from the
					// list on success rather than changing counters.
					MyApplication.getHttpUtilsInstance().send(
							HttpMethod.DELETE, URLs.COLECT, rp0,
							new ConcernCallBack(mViewHolder.concernLayout, di,
									false));
				}
			});
			mViewHolder.addTime
					.setText(StringUtils.formatTime(
							(new Date()).getTime(),
							(new Date(di.Startime)).getTime())
							+ "发布");
		} else {
			// General feed: both extra panels hidden and the favourite toggle enabled again,
			// because a recycled row may come from a list where it was disabled.
			mViewHolder.itemState.setVisibility(View.GONE);
			mViewHolder.itemCancel.setVisibility(View.GONE);
			mViewHolder.concernLayout.setEnabled(true);
			mViewHolder.addTime
					.setText(StringUtils.formatTime(
							(new Date()).getTime(),
							(new Date(di.Startime)).getTime())
							+ "发布");
		}
		mViewHolder.content.setText(di.Content);

		mViewHolder.content.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the post text offers a one-item copy menu; returning false also
				// lets the normal long-click handling run.
				showDialog(di.Content);
				return false;
			}
		});

		mViewHolder.commentCount.setText(String.valueOf(di.CommentCount));
		// With no comments both the divider and the comment preview area are hidden; any count
		// above zero shows them.
		if (di.CommentCount > 0) {
			mViewHolder.itemDivider.setVisibility(View.VISIBLE);
			mViewHolder.commentLayout.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.itemDivider.setVisibility(View.GONE);
			mViewHolder.commentLayout.setVisibility(View.GONE);
		}
		// Liked posts show the pressed icon and highlight colour; the count text is the same in
		// both branches.
		if (di.HasLike) {
			mViewHolder.zanImage.setImageResource(R.drawable.zan_pressed);
			mViewHolder.zanCount.setTextColor(context.getResources().getColor(
					R.color.zan_text_color_highlight));
			mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
		} else {
			mViewHolder.zanImage.setImageResource(R.drawable.zan_normal);
			mViewHolder.zanCount.setTextColor(context.getResources().getColor(
					R.color.zan_text_color_normal));
			mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
		}
		// 收藏开始
		if (di.HasConcern) {
			mViewHolder.concernImage.setImageResource(R.drawable.concern_selected);
			mViewHolder.concernCount
					.setTextColor(context.getResources().getColor(
							R.color.zan_text_color_highlight));
			mViewHolder.concernCount.setText(String.valueOf(di.Concern));
		} else {
			mViewHolder.concernImage.setImageResource(R.drawable.concern_normal);
			mViewHolder.concernCount
					.setTextColor(context.getResources().getColor(
							R.color.zan_text_color_normal));
			mViewHolder.concernCount.setText(String.valueOf(di.Concern));
		}
		// 收藏结束

		mViewHolder.user.setText(di.User.Username);

		// 设置距离
		String str = StringUtils.getPointDistance(di.Loc);
		// The distance text is whatever StringUtils.getPointDistance builds from the post's
		// location.
		mViewHolder.diatance.setText(str);

		// The avatar is requested at 50 dp square.
		int img_wh = DensityUtil.dip2px(context, 50);
		String url1 = URLs.IMG_TOUXIANG
				+ StringUtils.getUserPhotoAddress(di.User.Id);
		loader.DisplayImage(url1, mViewHolder.photo, img_wh, img_wh, false);

		mViewHolder.photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String id = di.User.Id;// 如果用户id相同，则进入当前用户个人主页，否则进入他人详情页
				// The null check on the current id means a logged-out user always gets the
				// other-user detail screen.
				if (MyApplication.getId() != null && MyApplication.getId().equalsIgnoreCase(id)) {
					Intent intent = new Intent(context, UserDetailActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, GuestUserDetailActivity.class);
					intent.putExtra("userid", di.User.Id);
					context.startActivity(intent);
				}
			}
		});

		// Captured as final so both the single-image and grid click listeners can pass the full
		// array to the viewer.
		final String[] images = di.Images;
		if (images != null && images.length > 0) {
			// One image shows in the large ImageView; two or more use the grid; none hides both.
			if (images.length == 1) {
				mViewHolder.pub_photo.setTag(images[0]);
				mViewHolder.pub_photo.setVisibility(View.VISIBLE);
				mViewHolder.pictureGallery.setVisibility(View.GONE);
				// A size of 0, 0 is passed for the large image, unlike the fixed sizes used for
				// the avatar and thumbnails.
				loader.DisplayImage(URLs.HOST + images[0],
						mViewHolder.pub_photo, 0, 0, false);
				mViewHolder.pub_photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent in = new Intent(context, ImageZSActivity.class);
						// The viewer gets the relative paths plus the host prefix and builds full
						// URLs itself; no position extra is sent here.
						in.putExtra("urls", images);
						in.putExtra("imgPre", URLs.HOST);
						context.startActivity(in);
					}
				});
			} else {
				mViewHolder.pub_photo.setVisibility(View.GONE);
				mViewHolder.pictureGallery.setVisibility(View.VISIBLE);
				// Builds a new gallery adapter on each bind, so a recycled grid never shows the
				// previous post's images.
				loadImages(mViewHolder.pictureGallery, images);
			}
		} else {
			mViewHolder.pub_photo.setVisibility(View.GONE);
			mViewHolder.pictureGallery.setVisibility(View.GONE);
		}

		// Set on every bind, even when the grid is hidden; the tapped index tells the viewer which
		// image to open first.
		mViewHolder.pictureGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int index, long id) {
						Intent in = new Intent(context, ImageZSActivity.class);
						in.putExtra("urls", images);
						in.putExtra("imgPre", URLs.HOST);
						in.putExtra("position", index);
						context.startActivity(in);
					}
				});

		// 最多显示3条评论，评论内容部分置灰
		List<TalkComment> comments = di.Comments;
		// The preview area is cleared and rebuilt only when the loaded comment list is non-empty.
		if (di.Comments.size() > 0) {
			mViewHolder.commentLayout.removeAllViews();
			int i = 0;
			for (TalkComment comment : comments) {
				// Stops after three comment rows, whatever the list's size.
				if (i == 3) {
					break;
				}
				i++;
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);

				TextView tv = new TextView(context);
				String wholeString = "";
				// Replies read "user 回复 target:content"; plain comments read "nickname:content".
				if (!TextUtils.isEmpty(comment.At.Username)) {
					wholeString = comment.User.Username + " 回复  "
							+ comment.At.Username + ":" + comment.Content;
				} else {
					wholeString = comment.User.Nickname + ":" + comment.Content;
				}
				// The grey span runs from the first place the content text appears to the end.
				// Example: "Tom:hi" gives start 4, so characters 4–6 ("hi") turn grey and "Tom:"
				// keeps the default colour.
				int start = wholeString.indexOf(comment.Content);
				CharacterStyle charaStyle = new ForegroundColorSpan(Color.parseColor("#999999"));
				SpannableStringBuilder builder = new SpannableStringBuilder(wholeString);
				builder.setSpan(charaStyle, start, wholeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv.setText(builder);
				ll.addView(tv);

				mViewHolder.commentLayout.addView(ll);
			}
			// A "view all" line is added below the three previews only when the server count is
			// above 3.
			if (di.CommentCount > 3) {
				TextView tv_look = new TextView(context);
				tv_look.setEllipsize(TextUtils.TruncateAt.END);
				tv_look.setMaxLines(2);
				tv_look.setTextColor(Color.BLACK);
				tv_look.setText("查看全部评论("+ di.CommentCount + ")");
				mViewHolder.commentLayout.addView(tv_look);
			}
		}

		// The count panel shows only for a positive BookCount; zero or negative hides it.
		int bookCount = di.User.BookCount;
		if (bookCount > 0) {
			mViewHolder.ll_bookCount.setVisibility(View.VISIBLE);
			mViewHolder.bookCount.setText(String.valueOf(bookCount));
		} else {
			mViewHolder.ll_bookCount.setVisibility(View.GONE);
		}

		// Tapping the preview area opens the discussion screen with code 120, or 121 for own
		// posts, and no publish check.
		mViewHolder.commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPositon = position;
				int code = 120;
				if (fromFlag == 1) {
					code = 121;
				}

				Intent intent = new Intent(context,
						ShuabaDiscussActivity.class);
				intent.putExtra("shuabaInfo", di);
				mFragment.startActivityForResult(intent, code);
			}
		});

		mViewHolder.iv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int code = 120;
				if (fromFlag == 1) {
					// Own posts can be commented on only when verified and paid; otherwise a toast
					// is shown and no screen starts.
					if (!(di.Verified && di.HasPay)) {
						UIHelper.ToastMessage(context, "抱歉，审核通过并成功发布后方可评论。");
						return;
					}
					code = 121;
				}
				currentPositon = position;
				Intent intent = new Intent(context,
						ShuabaDiscussActivity.class);
				intent.putExtra("shuabaInfo", di);
				mFragment.startActivityForResult(intent, code);

			}
		});

		// The chat entry is hidden on the user's own posts and compared without case, matching the
		// avatar check.
		String myId = MyApplication.getId();
		String danId = di.User.Id;
		if (myId != null && myId.equalsIgnoreCase(danId)) {
			mViewHolder.chatLayout.setVisibility(View.GONE);
		} else {
			mViewHolder.chatLayout.setVisibility(View.VISIBLE);
			mViewHolder.chatLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// When this helper returns true the tap does nothing more; the chat only opens
					// when it returns false.
					if (AnimUtils.startActivityLogin(context)) {
					} else {
						MyDBAdapter db = MyDBAdapter.getInstance(context);
						// Adds the poster to the local chat contact store once; a repeat tap finds
						// the existing entry and skips the insert.
						if (!db.isExistID(MyApplication.getId(), di.User.Id)) {
							db.insert(MyApplication.getId(), di.User.Id,
									di.User.Username);
						}
						Intent in = new Intent();
						in.setClass(context, IMDetailActivity.class);
						IMMessage im = new IMMessage();// IM聊天界面时使用
						// The message sent to the chat screen has fromUser set to the poster and
						// toUser set to the current user.
						im.msgType = 0;
						im.fromUser = di.User.Id;
						im.toUser = MyApplication.getId();
						in.putExtra("immsg", im);
						in.putExtra("nickname", di.User.Username);
						context.startActivity(in);

					}

				}
			});
		}

		mViewHolder.zanLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own posts must be verified and paid before they can be liked, the same rule used
				// for comments.
				if (fromFlag == 1) {
					if (!(di.Verified && di.HasPay)) {
						UIHelper.ToastMessage(context, "抱歉，审核通过并成功发布后方可点赞。");
						return;
					}
				}
				String talkId = di.Id;
				// The first tap ever seeds lastTalkId, so it counts as a repeat tap on the same
				// post with lastClickTime 0 and always gets through.
				if (TextUtils.isEmpty(lastTalkId)) {
					lastTalkId = talkId;
				}
				long currentClickTime = (new Date()).getTime();
				if (lastTalkId.equals(talkId)) {// 当前被点赞的帖子id和上次点赞的帖子id相同时，600毫秒之内连续点击无效
					// Rejected taps still move lastClickTime forward. Example: taps at 1000 and
					// 1400 ms on one post, the second is ignored (400 < 600); a third at 1900 is
					// also ignored (500 < 600) because the window restarted at 1400.
					if ((currentClickTime - lastClickTime) < 600L) {
						lastClickTime = currentClickTime;
						return;
					}
					lastClickTime = currentClickTime;
				} else {
					// Tapping a different post resets the debounce to that post, so fast taps on
					// two posts are both sent.
					lastTalkId = talkId;
					lastClickTime = currentClickTime;
				}
				// The layout stays disabled until ZanCallBack re-enables it on success or failure,
				// which blocks a second request while one is pending.
				v.setEnabled(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("adsid", talkId);
				RequestParams rp = Tools.getParamsQueryNew(params, context);
				// The current HasLike state picks the method: DELETE to unlike or POST to like;
				// the flag tells the callback which way to move the count.
				if (di.HasLike) {
					// 取消点赞
					MyApplication.getHttpUtilsInstance().send(HttpMethod.DELETE, URLs.SHUABA_ZAN, rp,
							new ZanCallBack((LinearLayout) v, di, false));
				} else {
					// 点赞
					MyApplication.getHttpUtilsInstance().send(HttpMethod.POST, URLs.SHUABA_ZAN, rp,
							new ZanCallBack((LinearLayout) v, di, true));
				}
			}
		});

		// 收藏开始
		mViewHolder.concernLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favourites on own posts need verified and paid, although this layout is disabled
				// for that list anyway.
				if (fromFlag == 1) {
					if (!(di.Verified && di.HasPay)) {
						UIHelper.ToastMessage(context, "抱歉，审核通过并成功发布后方可收藏。");
						return;
					}
				}
				// Uses the same lastTalkId and lastClickTime as the like button, so a like tap
				// followed within 600 ms by a favourite tap on the same post drops the second tap.
				String talkId = di.Id;
				if (TextUtils.isEmpty(lastTalkId)) {
					lastTalkId = talkId;
				}
				long currentClickTime = (new Date()).getTime();
				if (lastTalkId.equals(talkId)) {// 当前被收藏的帖子id和上次点击的帖子id相同时，600毫秒之内连续点击无效
					if ((currentClickTime - lastClickTime) < 600L) {
						lastClickTime = currentClickTime;
						return;
					}
					lastClickTime = currentClickTime;
				} else {
					lastTalkId = talkId;
					lastClickTime = currentClickTime;
				}
				v.setEnabled(false);

				Map<String, String> params0 = new HashMap<String, String>();
				params0.put("userid", MyApplication.getId());
				params0.put("modid", di.Id);
				params0.put("module", "flowads");
				RequestParams rp0 = Tools.getParamsQueryNew(params0, context);
				// HasConcern picks DELETE to remove or POST to add the favourite; ConcernCallBack
				// gets the tapped layout so it can enable it again.
				if (di.HasConcern) {
					// 取消收藏
					MyApplication
							.getHttpUtilsInstance()
							.send(HttpMethod.DELETE, URLs.COLECT, rp0,
									new ConcernCallBack(
											(LinearLayout) v, di, false));
				} else {
					// 收藏
					MyApplication
							.getHttpUtilsInstance()
							.send(HttpMethod.POST, URLs.COLECT, rp0,
									new ConcernCallBack(
											(LinearLayout) v, di, true));
				}
			}
		});

		// 收藏结束
		return convertView;
	}

	/**
	 * 处理讨论列表
	 * @param di
	 * @param position
	 */
	@SuppressLint("ResourceAsColor")
	public void loadDiscussData(ShuabaInfo di, int position) {
		// Copies the comment list from the passed object into the entry at position and sets
		// CommentCount to that list's size, so the shown count becomes the number of loaded
		// comments.
		List<TalkComment> commentList = di.Comments;
		list.get(position).Comments = commentList;
		list.get(position).CommentCount = commentList.size();
		refresh(list);
	}

	/**
	 * 加载画廊图片
	 * @param gallery
	 * @param images
	 */
	private void loadImages(GridView gallery, String[] images) {
		// Each grid gets its own adapter holding the image paths for this post.
		MyGalleryAdapter adapter = new MyGalleryAdapter(images);
		gallery.setAdapter(adapter);
	}

	/**
	 * 获得小图
	 * @param url
	 * @return
	 */
	private String getSmallImage(String url) {
		String str1 = null;
		// Only a slash after index 0 triggers the rewrite; a path with no slash, or one starting
		// with its only slash, returns null.
		if (url.lastIndexOf("/") > 0) {
			str1 = url.substring(0, url.lastIndexOf("/") + 1);

			String str2 = url.substring(url.lastIndexOf("/") + 1, url.length());

			// Prefixes the file name only. Example: "up/a/b.jpg" becomes "up/a/100_b.jpg".
			str2 = "100_" + str2;

			str1 = str1 + str2;

		}
		return str1;
	}

	/**
	 * 
	 * ClassName: DiscussListener Function: 评论监听接口
	 */
	public interface DiscussListener {
		/**
		 * A single callback taking the post and its position.
		 */
		public void onDiscussListener(DynamicInfo DynamicInfo, int pos);
	}

	/**
	 * Kept by setReportOrDeleteListener; getView does not call it.
	 */
	private ReportOrDeleteListener listener;

	public void setReportOrDeleteListener(ReportOrDeleteListener listener) {
		this.listener = listener;
	}

	/**
	 * 
	 * ClassName: ReportOrDeleteListener
	 */
	public interface ReportOrDeleteListener {

		/**
		 * 
		 * onReportOrDeleteListener(点击item上的弹出菜单 )
		 * 
		 * @param di
		 * @param id
		 * @param type
		 * @param isAuthor
		 */
		public void onReportOrDeleteListener(ShuabaInfo di, String id,
				String type, boolean isAuthor);

	}

	/**
	 * Stores the listener; no method here invokes it.
	 */
	public void setOnDiscussListener(DiscussListener discussListener) {
		this.discussListener = discussListener;
	}

	/**
	 * Swaps in the given list reference before redrawing, so callbacks that later use the field
	 * act on the new list.
	 */
	public void refresh(List<ShuabaInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 动态添加item
	 * 
	 * @param t
	 */
	public void addItem(ShuabaInfo t) {
		// Appends to the end of the list and redraws; a null list throws here.
		list.add(t);
		this.notifyDataSetChanged();
	}

	/**
	 * 动态删除item
	 * 
	 * @param pos
	 */
	public void removeItem(int pos) {
		// Removes by index, unlike ConcernCallBack, which removes the object itself through
		// List.remove(Object).
		list.remove(pos);
		this.notifyDataSetChanged();
	}

	/**
	 * 删除数据源
	 */
	public void clear() {
		// Null-safe: with no list only the redraw happens.
		if (list != null) {
			list.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Builds a one-item menu; choosing the copy entry puts the given text on the clipboard, and
	 * tapping outside closes it.
	 */
	private void showDialog(final String str) {
		final String[] items1 = new String[] { "复制" };
		final String[] items = items1;
		if (items.length > 0) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (items[which].equals("复制")) {
								clip.setText(str);
							}
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * 画廊图片
	 * 
	 */
	class MyGalleryAdapter extends BaseAdapter {
		/**
		 * Relative image paths for one post; the host prefix is added when loading.
		 */
		private String[] images;

		public MyGalleryAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			// The array is read directly, so this adapter needs a non-null array; getView only
			// creates it for two or more images.
			return images.length;
		}

		@Override
		public String getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new ImageView on each call without reusing convertView, sized to an
			// imgWidth square and center-cropped.
			ImageView image = new ImageView(context);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					imgWidth, imgWidth);

			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag holds the original path while the loader is asked for the "100_" small
			// version under the host.
			image.setTag(getItem(position));
			loader.DisplayImage(URLs.HOST + getSmallImage(getItem(position)),
					image, imgWidth, imgWidth, false);
			return image;
		}
	}

	/**
	 * Handles the reply to a favourite add (flag true) or remove (flag false) for one post and
	 * re-enables the tapped layout when it finishes.
	 */
	class ConcernCallBack extends RequestCallBack<String> {
		private ShuabaInfo dynamicInfo;
		private boolean flag = true;
		private LinearLayout concernLayout;

		public ConcernCallBack(LinearLayout concernLayout, ShuabaInfo di,
				boolean flag) {
			dynamicInfo = di;
			this.flag = flag;
			this.concernLayout = concernLayout;
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			UIHelper.ToastMessage(context, "操作失败");
			// In the favourites list the layout stays disabled after a failure, since taps there
			// go through the cancel button.
			if (concernLayout != null && fromFlag != 2) {
				concernLayout.setEnabled(true);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			// In the collected list, success always means uncollect, so this callback's item
			// is dropped instead of having its counters updated. On failure the layout is left as
			// it was for this list.
			if (fromFlag == 2) {
				list.remove(dynamicInfo);
				refresh(list);
			} else {
				if (flag) {
					dynamicInfo.Concern++;
					dynamicInfo.HasConcern = true;
				} else {
					// Removal lowers the count but never below zero.
					dynamicInfo.Concern--;
					if (dynamicInfo.Concern < 0) {
						dynamicInfo.Concern = 0;
					}
					dynamicInfo.HasConcern = false;
				}
				refresh(list);
				if (concernLayout != null) {
					concernLayout.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Handles the reply to a like (flag true) or unlike (flag false) on one post, updating its
	 * count and HasLike and then redrawing.
	 */
	class ZanCallBack extends RequestCallBack<String> {
		private ShuabaInfo dynamicInfo;
		private boolean flag = true;
		private LinearLayout zanLayout;

		public ZanCallBack(LinearLayout zanLayout, ShuabaInfo di, boolean flag) {
			dynamicInfo = di;
			this.flag = flag;
			this.zanLayout = zanLayout;
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			UIHelper.ToastMessage(context, "操作失败");
			// A failure leaves the post's like state and count unchanged and only re-enables the
			// layout so the user can try again.
			if (zanLayout != null) {
				zanLayout.setEnabled(true);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			if (flag) {
				dynamicInfo.LikeCount++;
				dynamicInfo.HasLike = true;
			} else {
				// Unliking never pushes the count below zero.
				dynamicInfo.LikeCount--;
				if (dynamicInfo.LikeCount < 0) {
					dynamicInfo.LikeCount = 0;
				}
				dynamicInfo.HasLike = false;
			}
			// Redraws from the current list field; the row bound to this ShuabaInfo shows the new
			// count and icon.
			refresh(list);
			if (zanLayout != null) {
				zanLayout.setEnabled(true);
			}
		}
	}

	/**
	 * Row view references looked up once per inflated row and kept in its tag; pub_photo and
	 * iv_dialog are bound to the same view id.
	 */
	public static final class ViewHolder {
		public TextView user;// 用户昵称
		public ImageView photo;// 用户头像
		public TextView addTime;// 刷吧时间
		public TextView content;// 刷吧内容
		public MyGridView pictureGallery;// 刷吧的图片集
		public TextView diatance;// 距离
		public ImageView pub_photo;// 大图片
		public LinearLayout chatLayout;// 聊天布局
		public LinearLayout parentLayout;// 父布局
		public ImageView iv_dialog;
		public LinearLayout commentLayout;// 评论布局
		public LinearLayout iv_comment;// 评论图片
		public TextView commentCount;// 评论个数
		public ImageView zanImage;// 点赞按钮
		public LinearLayout zanLayout;// 点赞父布局
		public LinearLayout concernLayout;// 收藏布局
		public ImageView concernImage;// 收藏按钮
		public TextView zanCount;
		public TextView concernCount;
		public LinearLayout ll_bookCount;// 上的书布局
		public TextView bookCount;// 上的书数
		public View itemDivider;// 分割线
		public LinearLayout itemCancel;// 取消布局
		public Button cancelBtn;// 取消收藏
		public LinearLayout itemState;// 状态布局(我申请的刷吧)
		public TextView tv_state;// 状态文字
		public Button detailBtn;// 点击调转详情

	}
}
