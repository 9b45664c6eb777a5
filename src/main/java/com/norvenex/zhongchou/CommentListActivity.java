/*
 * Lists and posts comments for the item named by the bookId extra. getReplyData GETs one page of
 * replies, tagged 1. sendDiscussInfo POSTs the typed text to the same URL, tagged 2.
 * onSuccessResult decodes each response. For tag 1 it replaces replyList and refreshes the inner
 * DiscussAdapter. After a successful tag-2 post it reloads the list and sets hasComment. The back
 * button, the top-left layout and finish() all set RESULT_OK (-1) with a hasComment extra before
 * closing.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.ReplyInfo;
import com.norvenex.zhongchou.entity.ReplyResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.SildingFinishLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends BaseActivity
{

	@ViewInject(R.id.item_discuss_lv)
	ListView mListView;

	@ViewInject(R.id.layout_ib_back)
	LinearLayout	layout;

	@ViewInject(R.id.et_replay)
	EditText editReply;

	@ViewInject(R.id.btn_replay)
	Button btnReply;

	@ViewInject(R.id.silding_layout)
	SildingFinishLayout	silding_layout;

	/**
	 * Sent as bookuserid in both the list request and the post request.
	 */
	private String			bookId;
	private ImageLoader		loader;
	/**
	 * Backs DiscussAdapter. It is replaced only by a successful tag-1 response.
	 */
	private List<ReplyInfo>	replyList	= new ArrayList<ReplyInfo>();
	private DiscussAdapter	myAdapter;
	/**
	 * Only read, never changed here, so every list request asks for page 0 with 15 items.
	 */
	private int				pageNo		= 0;
	private int				defaultSize	= 15;
	private final String	TAG			= "commentListActivity";
	/**
	 * Becomes true only after a successful post, and is reported in the result extra.
	 */
	private boolean			hasComment	= false;
	/**
	 * Compared with each reply author's Id to decide which profile screen a photo tap opens. It is
	 * also sent as the poster's id.
	 */
	private String			userId		= "";
	private MyApplication	mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loader = new ImageLoader(this);
		bookId = getIntent().getStringExtra("bookId");
		mApplication = new MyApplication();
		userId = MyApplication.getId();
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_commentlist);
		// Must come after setContentView and before the listeners below, which use the injected
		// views.
		ViewUtils.inject(this);
		// The activity handles both clicks in onClick, told apart by view id.
		btnReply.setOnClickListener(this);
		layout.setOnClickListener(this);
		// Attached before the first request, so a result only needs notifyDataSetChanged.
		myAdapter = new DiscussAdapter();
		mListView.setAdapter(myAdapter);
		getReplyData();
	}

	private void getReplyData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookuserid", bookId);
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		RequestParams rp = Tools.getParamsQueryNew(params, CommentListActivity.this);
		MyApplication.getHttpUtilsInstance()
				.send(HttpRequest.HttpMethod.GET, URLs.BOOK_REPLY, rp, new MyRequestCallBack(this, 1, true));
	}

	private void sendDiscussInfo()
	{
		// Trimmed first, so whitespace-only input gets the empty-text toast instead of a request.
		String str = editReply.getText().toString().trim();
		if (!str.equals("")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bookuserid", bookId);
			params.put("content", str);
			params.put("userid", userId);
			RequestParams rp = Tools.getParamsQueryNew(params, CommentListActivity.this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.BOOK_REPLY, rp, new MyRequestCallBack(this, 2, true));
		} else {
			Toast.makeText(this, "发表信息不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccessResult(String response, int flag)
	{
		super.onSuccessResult(response, flag);
		// Same decoding as the request's counterpart: Base64 first, then Tools.getString with the
		// user token.
		String result = Tools.getString(MyApplication.getToken(), Base64.decode(response));

		Log.v("Test", "reply>>>>" + result);
		switch (flag) {
		case 1:
			ReplyResult rr = ReplyResult.parseToT(result, ReplyResult.class);
			// A non-zero code, null data or an unparsable response leaves the list unchanged and
			// shows no message.
			if (MyConstans.objectNotNull(rr) && rr.getCode() == 0 && MyConstans.objectNotNull(rr.data)) {
				replyList.clear();
				replyList.addAll(rr.data);
				myAdapter.notifyDataSetChanged();
				editReply.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(editReply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case 2:
			Result mResult = Result.parseToT(result, Result.class);
			if (MyConstans.objectNotNull(mResult) && mResult.getCode() == 0) {
				Toast.makeText(this, "发表评论成功", Toast.LENGTH_SHORT).show();
				// 发表成功之后,重新加载本页所有评论
				getReplyData();
				editReply.setText("");
				editReply.clearFocus();
				hasComment = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(editReply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			else if (MyConstans.objectNotNull(mResult) && mResult.getCode() != 0) {
				UIHelper.ToastMessage(CommentListActivity.this, mResult.getMsg());
			}
			else {
				UIHelper.ToastMessage(CommentListActivity.this, "发表评论失败");
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int flag)
	{
		super.onFaileResult(response, flag);
		// Only post failures raise a toast; a failed list load shows nothing here.
		switch (flag) {
		case 2:
			Toast.makeText(this, "服务器连接异常", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId()) {
		// The finish() override below sets the same result again, so every exit carries
		// hasComment.
		case R.id.layout_ib_back:
			Intent intent = new Intent();
			intent.putExtra("hasComment", hasComment);
			setResult(-1, intent);
			finish();
			break;
		case R.id.btn_replay:
			if (!AnimUtils.startActivityLogin(this)) {
				sendDiscussInfo();
			}
			break;
		}
	}

	// 返回键
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.putExtra("hasComment", hasComment);
		setResult(-1, intent);
		finish();
	}

	/**
	 * Overridden so that any call to finish() hands back RESULT_OK with the current hasComment.
	 */
	@Override
	public void finish()
	{
		Intent intent = new Intent();
		intent.putExtra("hasComment", hasComment);
		setResult(-1, intent);
		super.finish();
	}

	/**
	 * Reads replyList of the enclosing activity directly. getItem returns the position, not the
	 * ReplyInfo.
	 */
	class DiscussAdapter extends BaseAdapter
	{

		/**
		 * One holder field, reassigned on every getView call; it refers to the current row only
		 * during that call.
		 */
		private ViewHolder	mViewHolder;

		@Override
		public int getCount()
		{
			return replyList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 如果convertView为空,则加载一个新的视图
			if (convertView == null) {
				// A new row stores its holder as the view tag, so a recycled row recovers its
				// child views without further findViewById calls.
				convertView = View.inflate(CommentListActivity.this, R.layout.item_discussinfo, null);
				// 加载内部类对象，把对象和convertview绑定
				mViewHolder = new ViewHolder();
				mViewHolder.photo = (ImageView) convertView.findViewById(R.id.item_discussinfo_ib);
				mViewHolder.content = (TextView) convertView.findViewById(R.id.item_discuss_content);
				mViewHolder.user = (TextView) convertView.findViewById(R.id.item_discuss_user);
				mViewHolder.addTime = (TextView) convertView.findViewById(R.id.item_discuss_addtime);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final ReplyInfo replyInfo = replyList.get(position);
			mViewHolder.content.setText(replyInfo.Content);
			// StringUtils.formatTime receives the current time and the reply's add time, both in
			// milliseconds.
			mViewHolder.addTime.setText(StringUtils.formatTime(new Date().getTime(),
					new Date(replyInfo.Addtime).getTime()));
			// When a reply has no user, the name and photo are cleared so a recycled row does not
			// keep the previous author's.
			if (MyConstans.objectNotNull(replyInfo.User)) {
			mViewHolder.user.setText(replyInfo.User.Username);

			// Converts 50dp to pixels and uses it as both width and height of the avatar request.
			final int userPhotoWidth = DensityUtil.dip2px(CommentListActivity.this, 50);
			String userPhotoUrl = URLs.IMG_TOUXIANG
					+ StringUtils.getUserPhotoAddress(replyInfo.User.getId());
			Log.v(TAG, "userPhotoUrl>>>>>" + userPhotoUrl);
			loader.DisplayImage(userPhotoUrl,
					mViewHolder.photo, userPhotoWidth, userPhotoWidth, false);
			} else {
				mViewHolder.user.setText("");
				mViewHolder.photo.setImageDrawable(null);
			}

			// Set again on every bind so the listener captures this row's replyInfo. The current
			// user's own reply opens UserDetailActivity. Anyone else opens GuestUserDetailActivity
			// with the author's id, or with "" when there is no user.
			mViewHolder.photo.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (MyConstans.objectNotNull(replyInfo.User)) {
						if (replyInfo.User.Id.equals(userId)) {// 自己的id
							Intent intent = new Intent(CommentListActivity.this,
									UserDetailActivity.class);
							startActivity(intent);
						} else {// 跳转到个人详情
							Intent intent = new Intent(CommentListActivity.this,
									GuestUserDetailActivity.class);
							intent.putExtra("userid", replyInfo.User.Id);
							startActivity(intent);
						}
					} else {// 跳转到个人详情
						Intent intent = new Intent(CommentListActivity.this,
								GuestUserDetailActivity.class);
						intent.putExtra("userid", "");
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			public TextView		user;
			public ImageView	photo;
			public TextView		content;
			public TextView		addTime;
		}
	}
}
