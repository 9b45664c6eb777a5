/*
 * Binds a list of DynamicInfo posts to feed rows. Each row shows the poster's avatar, name, sex
 * and age, constellation, distance, text, up to three comments, one image or an image grid, and
 * like, comment and chat controls. getView fills a recycled row through a ViewHolder and attaches
 * click handlers that capture that row's DynamicInfo and position. Those handlers open profile,
 * image viewer, discussion and chat screens, or pass report/delete to a ReportOrDeleteListener.
 * Like taps are debounced through two shared fields and sent as POST or DELETE; on success
 * ZanCallBack edits the item in place and calls refresh so the row redraws.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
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
import com.tencent.android.talk.IMMessage;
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
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyGridView;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAdapter extends BaseAdapter {

	private final String TAG = "DynamicListAdapter";

	private ArrayList<MyGridView> gridViewList = new ArrayList<MyGridView>();

	private List<DynamicInfo> list;
	private ImageLoader loader;
	private Activity context;
	private ClipboardManager clip;
	/**
	 * Pixel sizes computed once in the constructor from screen width and density. They do not
	 * change on rotation or when the adapter is reused.
	 */
	private int bigImgWidth, imgWidth, gridWidth;
	private ReportOrDeleteListener listener;

	public HashMap<Integer, ImageView> viewMap;

	/**
	 * A single slot that every getView call reassigns before use. The click handlers never read
	 * it; they capture the row's own data through final locals instead.
	 */
	private ViewHolder mViewHolder;

	private Fragment mFragment;

	private DiscussListener discussListener;

	/**
	 * Holds the position of the row whose discussion screen was opened most recently. It is set
	 * just before the screen is launched.
	 */
	public int currentPositon;

	private int currentPosition = 0;

	public DynamicAdapter(Activity context, List<DynamicInfo> dynamicList,
			Fragment fragment) {
		list = dynamicList;
		this.context = context;
		this.mFragment = fragment;
		loader = new ImageLoader(context);
		bigImgWidth = DensityUtil.dip2px(context, 150);
		int paddingWidth = DensityUtil.dip2px(context, 10);
		int screenWidth = CommonUtil.getScreenWidth(context);
		// The grid takes 70% of the screen, and each thumbnail a third of the grid after padding.
		// For example, a 1080 px screen at density 3 gives gridWidth 756, padding 30 and imgWidth
		// (756 - 30) / 3 = 242.
		gridWidth = screenWidth * 7 / 10;
		imgWidth = (gridWidth - paddingWidth) / 3;
		clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DynamicInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views looked up only once. Recycled rows reuse the holder
		// stored in the tag, so every visibility and text set below must cover both branches or
		// stale values from another post remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamicinfo, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.photo = (ImageView) convertView.findViewById(R.id.item_discussinfo_ib);
			mViewHolder.content = (TextView) convertView.findViewById(R.id.item_discuss_content);
			mViewHolder.sex = (TextView) convertView.findViewById(R.id.item_discuss_sex);
			mViewHolder.constellation = (TextView) convertView.findViewById(R.id.item_discuss_constellation);
			mViewHolder.user = ((TextView) convertView.findViewById(R.id.item_discuss_user));
			mViewHolder.addTime = (TextView) convertView.findViewById(R.id.item_discuss_addtime);
			mViewHolder.pictureGallery = (MyGridView) convertView.findViewById(R.id.item_dynamic_gallery);
			mViewHolder.diatance = (TextView) convertView.findViewById(R.id.item_discuss_distance);
			mViewHolder.pub_photo = (ImageView) convertView.findViewById(R.id.item_dynamic_iv);
			mViewHolder.iv_dialog = (ImageView) convertView.findViewById(R.id.item_discuss_iv);
			mViewHolder.chatLayout = (LinearLayout) convertView.findViewById(R.id.item_dynamic_chat);
			mViewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.item_dynamic_commentlayout);
			mViewHolder.iv_comment = (LinearLayout) convertView.findViewById(R.id.item_dynamic_comment);
			mViewHolder.commentCount = (TextView) convertView.findViewById(R.id.item_dynamic_comment_count);
			mViewHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.item_dynamic_zan);
			mViewHolder.zanImage = (ImageView) convertView.findViewById(R.id.item_dynamic_zan_img);
			mViewHolder.iv_distance_icon = (ImageView) convertView.findViewById(R.id.item_discuss_distance_icon);
			mViewHolder.zanCount = (TextView) convertView.findViewById(R.id.item_dynamic_zan_count);
			mViewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.item_dynamic_parentcommentlayout);
			mViewHolder.ll_bookCount = (LinearLayout) convertView.findViewById(R.id.fragment_nearPeople_bookcount);
			mViewHolder.bookCount = (TextView) convertView.findViewById(R.id.fragment_nearpeople_tv_bookcount);
			mViewHolder.itemDivider = convertView.findViewById(R.id.item_dynamic_divider);

			// Pins the grid to gridWidth so three thumbnails of imgWidth fit in one line.
			LinearLayout.LayoutParams gridView_params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			mViewHolder.pictureGallery.setLayoutParams(gridView_params);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field read below must be non-null, including User, User.Sex and Comments, or
		// binding the row throws.
		final DynamicInfo di = list.get(position);
		mViewHolder.content.setText(di.Content);

		mViewHolder.commentCount.setText(di.CommentCount + "");

		mViewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showDialog(di.Content);
				return false;
			}
		});

		// The divider and comment area are shown only when the server count is positive. They are
		// hidden otherwise so a recycled row does not keep another post's comments.
		if (di.CommentCount > 0) {
			mViewHolder.itemDivider.setVisibility(View.VISIBLE);
			mViewHolder.commentLayout.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.itemDivider.setVisibility(View.GONE);
			mViewHolder.commentLayout.setVisibility(View.GONE);
		}

		// The liked state only switches the icon and text colour; both branches show the same
		// LikeCount.
		if (di.HasLike) {
			mViewHolder.zanImage.setImageResource(R.drawable.zan_pressed);
			mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_highlight));
			mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
		} else {
			mViewHolder.zanImage.setImageResource(R.drawable.zan_normal);
			mViewHolder.zanCount.setTextColor(context.getResources().getColor(R.color.zan_text_color_normal));
			mViewHolder.zanCount.setText(String.valueOf(di.LikeCount));
		}

		// formatTime is given the current time and the post time in milliseconds, so the label is
		// relative to the moment the row is bound.
		mViewHolder.addTime.setText(StringUtils.formatTime(new Date().getTime(), new Date(di.Addtime).getTime()));
		mViewHolder.user.setText(di.User.Username);
		mViewHolder.diatance.setText(StringUtils.getPointDistance(di.Loc));
		// The case-insensitive match selects the ♂ label and the first pair of backgrounds. Any
		// other value, including an empty one, falls to the ♀ styling.
		if (di.User.Sex.equalsIgnoreCase("男")) {
			mViewHolder.sex.setText("♂" + StringUtils.getAgeByBirthday(di.User.Birthday + ""));
			mViewHolder.sex.setBackgroundResource(R.drawable.near_people_sex_bg);
			mViewHolder.iv_distance_icon.setImageResource(R.drawable.icon_lo);
		} else {
			mViewHolder.sex.setText("♀" + StringUtils.getAgeByBirthday(di.User.Birthday + ""));
			mViewHolder.sex.setBackgroundResource(R.drawable.near_people_sex_girl);
			mViewHolder.iv_distance_icon.setImageResource(R.drawable.icon_lo_girl);

		}
		StringUtils.formatBirthday(di.User.Birthday + "");
		// If the birthday cannot be parsed into a constellation, the exception is swallowed and
		// the label is hidden rather than left with a recycled value.
		try {
			mViewHolder.constellation.setText(ConstellationUtil.calculateConstellation(StringUtils.formatBirthday(di.User.Birthday + "")));
			mViewHolder.constellation.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			mViewHolder.constellation.setVisibility(View.GONE);
		}
		int userPhotoWidth = DensityUtil.dip2px(context, 50);
		// 获取头像的URL
		String imgUrl = URLs.IMG_TOUXIANG + StringUtils.getUserPhotoAddress(di.User.Id);
		// The avatar URL is built from the user id, and the image is requested at a fixed 50 dp
		// square.
		loader.DisplayImage(imgUrl, mViewHolder.photo, userPhotoWidth, userPhotoWidth, false);

		mViewHolder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String id = di.User.Id;
				// Tapping your own avatar opens your own profile without extras. Any other user's
				// avatar opens the guest profile with that user's id under "userid".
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

		mViewHolder.iv_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userId = di.User.Id;
				String talkId = di.Id;
				// isMyr is true when the logged-in id matches the poster, letting the listener
				// choose delete over report. The listener must be set through
				// setReportOrDeleteListener before any tap.
				if (MyApplication.getId() != null && MyApplication.getId().equalsIgnoreCase(userId)) {
					listener.onReportOrDeleteListener(getItem(position), talkId, userId, true);
				} else {
					listener.onReportOrDeleteListener(list.get(position), talkId, userId, false);
				}
			}
		});

		final String[] images = di.Images;
		// With exactly one image, the single ImageView is used. With two or more, the grid is
		// used, and with none, both are hidden.
		if (images != null && images.length > 0) {
			if (images.length == 1) {
				mViewHolder.pub_photo.setTag(images[0]);
				mViewHolder.pub_photo.setVisibility(View.VISIBLE);
				mViewHolder.pictureGallery.setVisibility(View.GONE);
				// Width and height 0 are passed for the single image, unlike the fixed sizes used
				// for the avatar and thumbnails.
				loader.DisplayImage(URLs.HOST + images[0], mViewHolder.pub_photo, 0, 0, false);
				mViewHolder.pub_photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in = new Intent(context, ImageZSActivity.class);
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
		}

		// The inner position is the tapped thumbnail's index, which shadows the row position. It
		// lets the viewer open at that image, while the single-image handler passes no position.
		mViewHolder.pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent in = new Intent(context, ImageZSActivity.class);
				in.putExtra("urls", images);
				in.putExtra("imgPre", URLs.HOST);
				in.putExtra("position", position);
				context.startActivity(in);
			}
		});

		// Old comment views are removed before rebuilding. At most three comments are added in
		// list order, counted by i.
		if (di.Comments.size() > 0) {
			mViewHolder.commentLayout.removeAllViews();
			int i = 0;
			for (TalkComment comment : di.Comments) {
				if (i == 3) {
					break;
				}
				i++;
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(context);
				String wholeString = null;
				// A non-empty At username gives "poster reply target:content"; otherwise the line
				// is "nickname:content".
				if (!TextUtils.isEmpty(comment.At.Username)) {
					wholeString = comment.User.Username + " 回复  " + comment.At.Username + ":" + comment.Content;
				} else {
					wholeString = comment.User.Nickname + ":" + comment.Content;
				}
				// The grey span starts at the first occurrence of the content and runs to the end.
				// For example, "Ann:hi" gives start 4, so only "hi" is grey.
				int start = wholeString.indexOf(comment.Content);
				CharacterStyle charaStyle = new ForegroundColorSpan(Color.parseColor("#999999"));
				SpannableStringBuilder builder = new SpannableStringBuilder(wholeString);
				builder.setSpan(charaStyle, start, wholeString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				tv.setText(builder);
				ll.addView(tv);
				mViewHolder.commentLayout.addView(ll);
			}
			// The extra "view all" line is driven by CommentCount, not by how many comments
			// arrived. A count of 5 with three loaded comments shows three lines plus the label.
			if (di.CommentCount > 3) {
				TextView tv_look = new TextView(context);
				tv_look.setEllipsize(TextUtils.TruncateAt.END);
				tv_look.setMaxLines(2);
				tv_look.setTextColor(Color.BLACK);
				tv_look.setText("查看全部评论(" + di.CommentCount + ")");
				mViewHolder.commentLayout.addView(tv_look);
			}
		}

		// The count badge is shown only for a positive BookCount.
		int book = di.User.BookCount;
		if (book > 0) {
			mViewHolder.ll_bookCount.setVisibility(View.VISIBLE);
			mViewHolder.bookCount.setText(book + "");
		} else {
			mViewHolder.ll_bookCount.setVisibility(View.GONE);
		}
		mViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				currentPositon = position;
				Intent intent = new Intent(context, DynamicDiscussActivity.class);
				intent.putExtra("dynamicInfo", (Serializable) list.get(position));
				// The result is delivered to the fragment under request code 115. The whole
				// DynamicInfo is passed, so it must be Serializable.
				mFragment.startActivityForResult(intent, 115);
			}
		});

		mViewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPositon = position;
				Intent intent = new Intent(context, DynamicDiscussActivity.class);
				intent.putExtra("dynamicInfo", (Serializable) list.get(position));
				mFragment.startActivityForResult(intent, 115);
			}
		});

		// The chat button is hidden on your own posts, so a recycled row only gets a chat handler
		// when it belongs to someone else.
		if (MyApplication.getId() != null && MyApplication.getId().equalsIgnoreCase(di.User.Id)) {
			mViewHolder.chatLayout.setVisibility(View.GONE);
		} else {
			mViewHolder.chatLayout.setVisibility(View.VISIBLE);
			mViewHolder.chatLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断是否登录
					if (!AnimUtils.startActivityLogin(context)) {
						// This runs only when the login check returns false. The conversation is
						// recorded in the local database once per pair of ids before the chat
						// screen opens.
						MyDBAdapter db = MyDBAdapter.getInstance(context);
						if (!db.isExistID(MyApplication.getId(), di.User.Id)) {
							db.insert(MyApplication.getId(), di.User.Id, di.User.Username);
						}
						Intent in = new Intent();
						in.setClass(context, IMDetailActivity.class);
						IMMessage im = new IMMessage();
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

		mViewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String talkId = di.Id;
				// Debounce shared by all rows. A tap on the same post within 600 ms of the
				// previous tap is ignored, and it still moves lastClickTime forward. For example,
				// taps at 0, 500 and 900 ms send only the first, since 900 - 500 = 400. A tap on a
				// different post always goes through.
				if (TextUtils.isEmpty(lastTalkId)) {
					lastTalkId = talkId;
				}
				long currentClickTime = new Date().getTime();
				if (lastTalkId.equals(talkId)) {
					if (currentClickTime - lastClickTime < 600) {
						lastClickTime = currentClickTime;
						// 不响应点击
						return;
					} else {
						lastClickTime = currentClickTime;
					}
				} else {
					lastTalkId = talkId;
					lastClickTime = currentClickTime;
				}
				// the clicked view is this row's zan layout
				LinearLayout zanLayout = (LinearLayout) v;
				// The tapped view stays disabled until ZanCallBack re-enables it on success or
				// failure, blocking repeats while the request is in flight.
				zanLayout.setEnabled(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("talkid", talkId);
				RequestParams rp = Tools.getParamsQueryNew(params, context);
				// The current HasLike decides the call: DELETE removes the like and POST adds it.
				// The flag tells the callback which way to adjust the count.
				if (di.HasLike) {
					// 取消点赞
					MyApplication.getHttpUtilsInstance().send(
					        HttpRequest.HttpMethod.DELETE, URLs.ZAN, rp,
					        new ZanCallBack(zanLayout, di, false));
				} else {
					// 执行点赞
					MyApplication.getHttpUtilsInstance().send(
					        HttpRequest.HttpMethod.POST, URLs.ZAN, rp,
					        new ZanCallBack(zanLayout, di, true));
				}
			}
		});

		return convertView;
	}

	/**
	 * Time of the last accepted or ignored like tap. Its initial value of 0 lets the first tap
	 * through.
	 */
	private long lastClickTime;

	private String lastTalkId;

	/**
	 * Handles the like request for one post and one view. It changes the shared DynamicInfo object
	 * only after the server succeeds, so a failure leaves the row's state unchanged.
	 */
	class ZanCallBack extends RequestCallBack<String> {

		private LinearLayout zanLayout;

		private DynamicInfo dynamicInfo;

		private boolean flag;

		public ZanCallBack(LinearLayout layout, DynamicInfo dynamicInfo, boolean flag) {
			this.dynamicInfo = dynamicInfo;
			this.flag = flag;
			zanLayout = layout;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			UIHelper.ToastMessage(context, "操作失败");
			if (zanLayout != null) {
				zanLayout.setEnabled(true);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (flag) {
				dynamicInfo.LikeCount++;
				dynamicInfo.HasLike = true;
			} else {
				dynamicInfo.LikeCount--;
				if (dynamicInfo.LikeCount < 0) {
					dynamicInfo.LikeCount = 0;
				}
				dynamicInfo.HasLike = false;
			}
			refresh(list);
			if (zanLayout != null) {
				zanLayout.setEnabled(true);
			}

		}
	}

	@SuppressLint("ResourceAsColor")
	public void loadDiscussData(DynamicInfo di, int position) {
		List<TalkComment> commentList = di.Comments;
		list.get(position).Comments = commentList;
		list.get(position).CommentCount = commentList.size();
		refresh(list);
	}

	/**
	 * A new gallery adapter is created on every bind, so the grid always shows exactly this post's
	 * images.
	 */
	private void loadImages(GridView gallery, String[] images) {
		MyGalleryAdapter adapter = new MyGalleryAdapter(images);
		gallery.setAdapter(adapter);
	}

	/**
	 * Inserts "100_" before the file name after the last slash. For example, "/up/a.jpg" becomes
	 * "/up/100_a.jpg". It returns null when there is no slash or the only slash is at index 0.
	 */
	private String getSmallImage(String url) {
		String smallPath = null;
		if (url.lastIndexOf("/") > 0) {
			String dirPath = url.substring(0, url.lastIndexOf("/") + 1);
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			fileName = "100_" + fileName;
			smallPath = dirPath + fileName;
		}
		return smallPath;
	}

	public void setReportOrDeleteListener(ReportOrDeleteListener listener) {
		this.listener = listener;
	}

	public void setOnDiscussListener(DiscussListener discussListener) {
		this.discussListener = discussListener;
	}

	/**
	 * Replaces the held reference and redraws. Later addItem, removeItem and clear act on this new
	 * list.
	 */
	public void refresh(List<DynamicInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addItem(DynamicInfo t) {
		this.list.add(t);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index from the held list, which shifts later positions down by one.
	 */
	public void removeItem(int position) {
		this.list.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * A null list is tolerated here; the views are still told to redraw, and getCount reports 0.
	 */
	public void clear() {
		if (this.list != null) {
			this.list.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Called with the post, its id, the poster id and whether the current user wrote it.
	 */
	public interface ReportOrDeleteListener {
		public void onReportOrDeleteListener(DynamicInfo info, String talkId, String userId, boolean isMyr);
	}

	public interface DiscussListener {
		public void onDiscussListener(DynamicInfo si, int position);
	}

	public static final class ViewHolder {
		public LinearLayout zanLayout, iv_comment, chatLayout,
				commentLayout, parentLayout, ll_bookCount;
		public TextView content, diatance, user, addTime, sex, constellation,
				commentCount, zanCount, bookCount;
		public ImageView photo, iv_dialog, iv_distance_icon, pub_photo,
				zanImage;
		public MyGridView pictureGallery;
		public View itemDivider;
	}

	/**
	 * Shows a one-item menu on long press. Choosing it copies the post text to the system
	 * clipboard; tapping outside the dialog dismisses it.
	 */
	private void showDialog(final String content) {
		String[] items1 = {"复制"};
		final String[] items = items1;
		if (items.length > 0) {
			AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (items[which].equals("复制")) {
						clip.setText(content);
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Feeds a post's image paths to its grid. It shows the reduced copy of each image, while taps
	 * open the full paths through the row's click handler.
	 */
	class MyGalleryAdapter extends BaseAdapter {
		private String[] images;

		public MyGalleryAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public String getItem(int index) {
			return images[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is not reused. Each thumbnail
			// is an imgWidth square, centre-cropped, and tagged with its full path.
			ImageView image = new ImageView(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(imgWidth, imgWidth);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setTag(getItem(position));
			loader.DisplayImage(URLs.HOST + getSmallImage(getItem(position)), image, imgWidth, imgWidth, false);
			return image;
		}
	}
}
