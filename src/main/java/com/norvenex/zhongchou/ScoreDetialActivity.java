/*
 * Shows one scoring task from a cached list and runs its quiz. It reads the list saved under the
 * file name passed in the intent and picks the entry at the static position. It builds radio or
 * checkbox groups for the task's questions and appends the knowledge items as extra questions. It
 * records the chosen options per question and checks the task's own questions against their
 * answers before posting. Network replies return through onSuccessResult and onFaileResult, keyed
 * by the flag given to each MyRequestCallBack. A correct answer moves to the next task, fetching
 * another page when the cached list runs out.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.talk.IMMessage;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.Log;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Collect;
import com.norvenex.zhongchou.entity.CollectResult;
import com.norvenex.zhongchou.entity.ImproveInfo;
import com.norvenex.zhongchou.entity.ImproveInfoResult;
import com.norvenex.zhongchou.entity.KnowLedge;
import com.norvenex.zhongchou.entity.Question;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.Score;
import com.norvenex.zhongchou.entity.ScoreListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.ShareUtils;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.SildingFinishLayout;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc 积分详情
 */
@SuppressLint("UseSparseArrays")
public class ScoreDetialActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {


	/**
	 * Result code sent back to the caller once at least one answer was accepted, together with the
	 * current page number.
	 */
	public static final int RESULT_CODE = 10001;

	/**
	 * Values for the "urlTag" extra; only ALREADY_TAG changes behaviour in the shown code,
	 * blocking submission and blanking the submit label.
	 */
	private static int SEARCH_TAG = 0;//标识信息搜索
	private static int ALL_TAG = 1;//标识全部信息搜索
	private static int ALREADY_TAG = 2;//标识已经回答问题搜索
	private static int COLLECT_TAG = 3;//标识收藏问题搜索

	/**
	 * Static, so it holds the last opened screen's tag rather than one per instance.
	 */
	private static int urlTag;
	private static String CACHE_FILE_NAME ;
	/**
	 * Set after a successful submit; finish and onBackPressed read it to decide whether to report
	 * RESULT_CODE.
	 */
	private boolean isAnswered = false;

	/**
	 * Index into scoreList of the task on screen; static and public, advanced after each accepted
	 * answer.
	 */
	public static int position;

	private UMSocialService mController;

	private AnimationDrawable animationDrawable;
	public HttpHandler<String> httpHandler;

	@ViewInject(R.id.score_detail_layout)
	SildingFinishLayout sildingLayout;
	List<Fragment> fragments = new ArrayList<Fragment>();

	@ViewInject(R.id.topbar_title)
	TextView topTittle;

	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.btn_iscollect)
	TextView tv_iscollect;
	@ViewInject(R.id.layout_share)
	LinearLayout layout_share;
	@ViewInject(R.id.tv_submit)
	TextView tv_submit;

	@ViewInject(R.id.iv_detail)
	ImageView iv_picture;
	@ViewInject(R.id.tv_score_intro)
	TextView socreIntro;
	@ViewInject(R.id.layout_question_answer)
	LinearLayout layoutQuestionAnswer;
	@ViewInject(R.id.layout_knowledge_answer)
	LinearLayout layoutKnowledgeAnswer;


	@ViewInject(R.id.tip_title)
	TextView tip_title;
	@ViewInject(R.id.tip_content)
	TextView tip_content;

	@ViewInject(R.id.layout_autovp_rl)
	RelativeLayout autovp_layout;
	@ViewInject(R.id.btn_chat)
	RelativeLayout chat;
	@ViewInject(R.id.btn_submit)
	RelativeLayout btn_submit;
	@ViewInject(R.id.rl_collect)
	RelativeLayout rl;

	/**
	 * Seconds left before the submit button is enabled; counts 10 down to 0.
	 */
	private int count;
	private int width;

	Score score;
	Collect collect;
	private MyDBAdapter db;

	private ImageLoader loader;
	boolean isColleceted = false;

	private GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener());
	/**
	 * Number of knowledge items appended after the task's own questions; submit skips that many at
	 * the end of the list.
	 */
	private int knowledgeCount = 0;
	private int knowledgeSize;

	private List<Score> scoreList = new ArrayList<Score>();

	private final String TAG = "ScoreDetialActivity";
	private boolean[] selectedList;

	/**
	 * Filled by logAnswer with one sorted list of 1-based option numbers per answered question;
	 * submit reads entry i as the answer to question i.
	 */
	private List<ArrayList<Integer>> answerList = new ArrayList<ArrayList<Integer>>();
	private ArrayList<ImageView> singleImageViewList;
	private ArrayList<ImageView> moreImageViewList;
	/**
	 * Collection state: 0 unknown or failed, 1 collected, 2 not collected; actionCollect picks
	 * DELETE or POST from it.
	 */
	private int isRet = 0;
	/**
	 * Page of the score list the cached tasks came from; incremented before fetching more and
	 * returned to the caller.
	 */
	private int pageNo;
	/**
	 * When true, running out of cached tasks fetches the next page instead of closing the screen.
	 */
	private boolean isAll;
	/**
	 * Total questions on screen, knowledge items included; the check-change handlers only look up
	 * indexes below it, and submit requires this many answered entries.
	 */
	int questionSize = 0;

	private String imgU = "";
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					int count = msg.arg1;
					break;
			}
		}
	};

	private Handler handler = new Handler();
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Reads the cached task list, page info and tag from the intent, then injects the views.
	 * ViewUtils.inject must run before the listeners are set and before init, because the
	 * annotated view fields stay null until then. scoreList must be read before init, which
	 * indexes it with position.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = getIntent();
		db =  MyDBAdapter.getInstance(this);
		position = intent.getIntExtra("position", 0);
		CACHE_FILE_NAME = intent.getStringExtra("fileName");
		urlTag = intent.getIntExtra("urlTag", ALL_TAG);
		mController = MyApplication.getUmentControl(this);
		setContentView(R.layout.activity_score_detail);
		loader = new ImageLoader(ScoreDetialActivity.this);
		scoreList = (List<Score>) MyApplication.getInstance().readObject(CACHE_FILE_NAME);
		pageNo = intent.getIntExtra("score_pageno", 1);
		isAll = intent.getBooleanExtra("score_all", false);
		width =  CommonUtil.getScreenWidth(ScoreDetialActivity.this);

		ViewUtils.inject(this);
		layout_back.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		topTittle.setText("");
		init();
		if (urlTag == ALREADY_TAG) {
			tv_submit.setText("");
		}
	}

	/**
	 * Renders the task at position: refreshes its collected state, restarts the countdown, fills
	 * text and tip, rebuilds the quiz and loads the picture. It is called again after each
	 * accepted answer and after a new page arrives.
	 */
	private void init(){
		score = scoreList.get(position);
		isRet=0;
		checkIsCollected(score.getId());
		/**
		 * 答题倒计时
		 */
		count=10;
		tv_submit.setText(" "+count);
		btn_submit.setEnabled(false);
		// The runnable reposts itself each second; starting from 10 it shows 9, 8 … 1 and, on the
		// tenth tick, clears the label and enables submit.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				count--;
				if(count>0){
					tv_submit.setText(" "+count);
					mHandler.postDelayed(this, 1000);
				}else{
					tv_submit.setText("");
					btn_submit.setEnabled(true);
				}
			}
		}, 1000);


		if (MyConstans.objectNotNull(score)) {
			socreIntro.setText(score.getDescript());
			socreIntro.setAutoLinkMask(Linkify.ALL);
			socreIntro.setMovementMethod(LinkMovementMethod.getInstance());
			tip_title.setText(score.tip.Title);
			tip_content.setText(score.tip.Content);
			initQuestionAnswer(score.getQuestions(), score.Knowledge);
			// The thumbnail is resolved with size "640" and kept in imgU so the tap handler opens
			// the same image in the viewer.
			imgU = StringUtils.getImgUrl(score.getThumb(),"640");

		}

			// The image is sized to the full screen width and 200dp tall, converted to pixels for
			// the loader.
			int imgHeight = DensityUtil.dip2px(this, 200);
			loader.DisplayImage(URLs.HOST+imgU, iv_picture,width,imgHeight,false);

		iv_picture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScoreDetialActivity.this, ImageZSActivity.class);
                intent.putExtra("urls", new String[]{imgU});
                intent.putExtra("position", 0);
                intent.putExtra("imgPre", URLs.HOST);
                startActivity(intent);

            }
        });

		singleImageViewList = new ArrayList<ImageView>();
		moreImageViewList = new ArrayList<ImageView>();


	}

	/**
	 * Handles the back and share bars; share builds a link suffix from the task id and the
	 * signed-in user's number, empty when no user is loaded.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_ib_back:
				back();
				break;
			case R.id.layout_share:
				UserInfo mUserInfo = MyApplication.userInfo;
				String number = "";
				if(mUserInfo!=null){
					number = mUserInfo.number+"";
				}
				String str = ""+score.getId()+"&&number="+number;
				String content;
				// Uses the task's own share text when present, otherwise a fixed promotional line.
				if (!TextUtils.isEmpty(score.ShareContent)) {
					content = score.ShareContent;
				}else{
					content = "玩积分任务，获创意启迪，免费竞猜赢2部手机进行中";
				}

				ShareUtils.openUmengShare(content, str, score.ShareTitle, mController, this);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the result before super runs; super then calls finish, which sees isAnswered already
	 * reset and does not set it a second time.
	 */
	@Override
	public void onBackPressed() {
		if (isAnswered) {
			isAnswered = false;
			Intent data = new Intent();  
	        data.putExtra("score_pageno", pageNo);  
	        setResult(RESULT_CODE, data);
		}
		super.onBackPressed();
	}
	/**
	 * Covers every other exit path, such as back(), so the caller learns the page number whenever
	 * an answer was accepted.
	 */
	@Override
	public void finish() {
		if (isAnswered) {
			isAnswered = false;
			Intent data = new Intent();  
	        data.putExtra("score_pageno", pageNo);  
	        setResult(RESULT_CODE, data);
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();


		
	}



	/**
	 * Asks the server whether this task is in the user's collection; the reply arrives in
	 * onSuccessResult under flag 4, which sets isRet, collect and the chat button.
	 */
	private void checkIsCollected(String id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("userid",MyApplication.getInstance().getId());
		params.put("module","score");
		params.put("modid", id);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.CHECK_COLECT, rp, new MyRequestCallBack(this, 4, false));
	}

	/**
	 * 动态 生成题目
	 * 
	 * @param questionList
	 * @param knowledgeList
	 */
	public void initQuestionAnswer(List<Question> questionList, List<KnowLedge> knowledgeList) {
		// All per-quiz state is cleared first, because init calls this again for each new task and
		// stale option ids or answers would carry over.
		questionAnswer.clear();
		questionOptionsIds.clear();
		options.clear();
		questionType.clear();
		knowledgeCount = 0;
		if(MyConstans.listNotNull(questionList)){
			// Knowledge items are converted into Question objects tagged answerTag 1 and appended
			// to the end of the passed list, so their indexes follow the task's own questions.
			if (MyConstans.listNotNull(knowledgeList) && knowledgeList.size() > 0) {
				for (int i = 0; i < knowledgeList.size(); i++) {
					Question knowledgeQuestion = new Question();
					KnowLedge kl = knowledgeList.get(i);
					knowledgeQuestion.title = kl.title;
					knowledgeQuestion.options = kl.options;
					knowledgeQuestion.answers = kl.answers;
					knowledgeQuestion.type = kl.type;
					knowledgeQuestion.answerTag = 1;
					questionList.add(knowledgeQuestion);
					knowledgeCount++;
				}
			}
			allQuestionList = questionList;
			layoutQuestionAnswer.removeAllViews();
			// Header row showing a money icon and the task's reward as a whole number.
			LinearLayout score_layout = new LinearLayout(ScoreDetialActivity.this);
			LinearLayout.LayoutParams score_layout_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			score_layout_params.gravity = Gravity.CENTER_VERTICAL;
			score_layout_params.topMargin = 15;
			score_layout.setOrientation(LinearLayout.HORIZONTAL);
			score_layout.setLayoutParams(score_layout_params);
			TextView jiangli_title = new TextView(ScoreDetialActivity.this);
			LinearLayout.LayoutParams jiangli_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			jiangli_params.bottomMargin = 15;
			jiangli_title.setLayoutParams(jiangli_params);
			jiangli_title.setTextSize(16);
			jiangli_title.setTextColor(Color.parseColor("#666666"));
			jiangli_title.setText("");
			Drawable drawable = getResources().getDrawable(R.drawable.ic_mony);
			jiangli_title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			score_layout.addView(jiangli_title);
			TextView score_text = new TextView(ScoreDetialActivity.this);
			score_text.setTextSize(16);
			score_text.setTextColor(Color.parseColor("#6abd49"));
			score_text.setText("" + score.getMoney().intValue());
			score_layout.addView(score_text); 
			layoutQuestionAnswer.addView(score_layout);
			// Builds one vertical block per question; its index i becomes the hundreds part of
			// every option view id.
			for (int i = 0; i < questionList.size(); i++) {
				questionSize = questionList.size();
				Question qt = questionList.get(i);
				questionType.add(qt.getType());
				options.add(qt.getOptions().length);
				String[] options = qt.getOptions();
				LinearLayout layout = new LinearLayout(ScoreDetialActivity.this);
				LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_params.topMargin = 15;
				ll_params.bottomMargin = 15;
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(ll_params);
				TextView content = new TextView(ScoreDetialActivity.this);
				LinearLayout.LayoutParams content_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				content_params.topMargin = 10;
				content.setTextSize(18);
				String contentTitle = qt.getTitle();
				if (qt.answerTag == 1) {
					contentTitle = "" + contentTitle;
				}
				content.setText(contentTitle);
				content.setLayoutParams(content_params);
				layout.addView(content);

				// 如果是单选
				List<Integer> questionOptions = new ArrayList<Integer>();
				// Single-choice questions get a RadioGroup with its own id; other types get
				// independent CheckBoxes.
				if (qt.getType().equals(KnowLedge.TYPE_SINGLE)) {
					RadioGroup rg = new RadioGroup(ScoreDetialActivity.this);
					rg.setId(i * 10 + 10);
					for (int j = 0; j < options.length; j++) {
						RadioButton tempButton = new RadioButton(ScoreDetialActivity.this);
						// Option id is i*100+j, so the handlers recover the question with id/100;
						// for example question 2, option 3 gets id 203 and 203/100 = 2.
						tempButton.setId(i * 100 + j);
						questionOptions.add(i * 100 + j);
						Log.d(TAG, "radiobutton_id:" + (i * 100 + j));
						tempButton.setCompoundDrawablePadding(DensityUtil.dip2px(ScoreDetialActivity.this,15));
						tempButton.setPadding(1, 7, 0, 7);
						tempButton.setText(options[j]);
						tempButton.setTextColor(Color.parseColor("#484848"));
						tempButton.setChecked(false);
						// The native button image is hidden and the state is shown with a left
						// drawable that the check-change handlers swap.
						tempButton.setButtonDrawable(android.R.color.transparent);
						Drawable drawable_radio = getResources().getDrawable(R.drawable.singlebutton_normal);
						tempButton.setCompoundDrawablesWithIntrinsicBounds(drawable_radio, null, null, null);
						rg.addView(tempButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					}
					// Records the option ids for question i in order, so the position of an id in
					// this list is its 0-based option index.
					questionOptionsIds.put(i, questionOptions);
					rg.setOnCheckedChangeListener(this);
					rg.check(-1);
					layout.addView(rg, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				// 如果是多选
				else {
					for (int j = 0; j < options.length; j++) {
						CheckBox cb = new CheckBox(ScoreDetialActivity.this);
						cb.setId(i * 100 + j);
						questionOptions.add(i * 100 + j);
						Log.d(TAG, "CheckBox_id:" + (i * 100 + j));
						// The listener is attached before setChecked(false); as the box starts
						// unchecked, nothing changes and no callback fires.
						cb.setOnCheckedChangeListener(this);
						cb.setChecked(false);
						cb.setCompoundDrawablePadding(DensityUtil.dip2px(ScoreDetialActivity.this,15));
						cb.setButtonDrawable(android.R.color.transparent);
						Drawable drawable_cb = getResources().getDrawable(R.drawable.radio_button_unselected);
						cb.setCompoundDrawablesWithIntrinsicBounds(drawable_cb, null, null, null);
						cb.setPadding(1, 7, 0, 7);
						cb.setText(options[j]);
						cb.setTextColor(Color.parseColor("#484848"));
						questionOptionsIds.put(i, questionOptions);
						layout.addView(cb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					}
				}
				layoutQuestionAnswer.addView(layout);
			}
		}
	}

	/**
	 * 动态 生成 知识库的相关问题
	 * @param knowledgeList
	 */
	@SuppressWarnings("unused")
	private void initKnowledgeAnswer(List<KnowLedge> knowledgeList) {
		LinearLayout layout;
		if (MyConstans.listNotNull(knowledgeList)) {
			for (int i = 0; i < knowledgeList.size(); i++) {
				knowledgeSize = knowledgeList.size();
				KnowLedge mKnowledge = knowledgeList.get(i);
				knowledgeType.add(mKnowledge.type);
				knowledgeOptions.add(mKnowledge.options.length);
				String[] options = mKnowledge.options;
				// 创建checkBox 问题
				layout = new LinearLayout(ScoreDetialActivity.this);
				LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_params.topMargin = 15;
				ll_params.bottomMargin = 15;
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(ll_params);
				TextView content = new TextView(ScoreDetialActivity.this);
				LinearLayout.LayoutParams content_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				content_params.topMargin = 10;
				content.setTextSize(20);
				content.setText("" + mKnowledge.title);
				content.setLayoutParams(content_params);
				layout.addView(content);

				// 如果是单选
				List<Integer> questionOptions = new ArrayList<Integer>();
				if (mKnowledge.type.equals("")) {
					RadioGroup rg = new RadioGroup(ScoreDetialActivity.this);
					rg.setId(i * 10 + 10);
					for (int j = 0; j < options.length; j++) {
						RadioButton tempButton = new RadioButton(ScoreDetialActivity.this);
						tempButton.setId(i * 100 + j);
						questionOptions.add(i * 100 + j);
						Log.d(TAG, "radiobutton_id:" + (i * 100 + j));
						tempButton.setCompoundDrawablePadding(DensityUtil.dip2px(ScoreDetialActivity.this,15));
						tempButton.setPadding(1, 7, 0, 7);
						tempButton.setText(options[j]);
						tempButton.setTextColor(Color.parseColor(""));
						tempButton.setChecked(false);
						tempButton.setButtonDrawable(android.R.color.transparent);
						Drawable drawable_radio = getResources().getDrawable(R.drawable.singlebutton_normal);
						tempButton.setCompoundDrawablesWithIntrinsicBounds(drawable_radio, null, null, null);
						rg.addView(tempButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					}
					knowledgeOptionsIds.put(i, questionOptions);
					rg.setOnCheckedChangeListener(this);
					rg.check(-1);
					layout.addView(rg, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				} else {
					for (int j = 0; j < options.length; j++) {
						CheckBox cb = new CheckBox(ScoreDetialActivity.this);
						cb.setId(i * 100 + j);
						questionOptions.add(i * 100 + j);
						Log.d(TAG, "CheckBox_id:" + (i * 100 + j));
						cb.setOnCheckedChangeListener(this);
						cb.setChecked(false);
						cb.setCompoundDrawablePadding(DensityUtil.dip2px(ScoreDetialActivity.this,15));
						cb.setButtonDrawable(android.R.color.transparent);
						Drawable drawable_cb = getResources().getDrawable(R.drawable.radio_button_unselected);
						cb.setCompoundDrawablesWithIntrinsicBounds(drawable_cb, null, null, null);
						cb.setPadding(1, 7, 0, 7);
						cb.setText(options[j]);
						cb.setTextColor(Color.parseColor(""));
						knowledgeOptionsIds.put(i, questionOptions);
						layout.addView(cb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					}
				}
				layoutKnowledgeAnswer.addView(layout);
			}
		}

	}


	private List<Question> allQuestionList;

	/**
	 * Handles a radio selection: highlights the chosen button and resets the others, then derives
	 * the question from checkedId/100. It finds the option's position in that question's id list
	 * and replaces the stored answer with that 1-based number. For example id 201 gives question
	 * 2, option index 1, stored as [2]. An id of -1 also gives question 0 but matches none of its
	 * ids, so nothing is stored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.v(TAG, "singleButton id>>>>>>" + checkedId);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (rb.getId() == checkedId) {
				Drawable drawable_radio = getResources().getDrawable(R.drawable.singlebutton_selected);
				rb.setCompoundDrawablesWithIntrinsicBounds(drawable_radio, null, null, null);
			} else {
				Drawable drawable_radio = getResources().getDrawable(R.drawable.singlebutton_normal);
				rb.setCompoundDrawablesWithIntrinsicBounds(drawable_radio, null, null, null);
			}
		}
		int questionNumber = checkedId / 100;
		Log.d(TAG, questionNumber + "--"
				+ checkedId);
		for (int i = 0; i < questionSize; i++) {
			if (questionNumber == i) {
				List<Integer> questionOptionId = questionOptionsIds.get(i);
				for (int radioIndex = 0; radioIndex < questionOptionId.size(); radioIndex++) {
					if (checkedId == questionOptionId.get(radioIndex)) {
						List<Integer> radioButtonAnswerId = questionAnswer.get(questionNumber);
						if (!MyConstans.listNotNull(radioButtonAnswerId)) {
							radioButtonAnswerId = new ArrayList<Integer>();
						}
						// Clearing keeps a single-choice answer to exactly one entry however often
						// the selection changes.
						radioButtonAnswerId.clear();
						radioButtonAnswerId.add(radioIndex + 1);
						questionAnswer.put(questionNumber, radioButtonAnswerId);
					}
				}

			}
		}
	}

	/**
	 * Builds the answer string for submission and fills answerList as a side effect. Each answered
	 * question adds its 1-based number and its option numbers sorted ascending in brackets, e.g.
	 * questions 0 and 1 with [3,1] and [2] give 1": [1,3],2": [2]}. The trailing comma is cut and
	 * a closing brace added. Sorting is in place, so questionAnswer itself ends up ordered.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	private String logAnswer() {
		String str = "";
		answerList.clear();
		Iterator iterator = questionAnswer.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			List<Integer> answerIndexs = questionAnswer.get(key);
			Collections.sort(answerIndexs);
			str += "" + (key + 1) + "\": ";
			String ans = "";
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int index : answerIndexs) {
				list.add(index);
				Log.d(TAG, "" + (key + 1) + "" + index);
				if (TextUtils.isEmpty(ans)) {
					ans = "[" + index;
				} else {
					ans += "," + index;
				}
			}
			ans += "]";
			str += ans + ",";
			answerList.add(list);
		}
		// 去掉末尾多余的逗号
		if (str.length() > 0) {
			str = str.substring(0, str.length() - 1);
		}
		str += "}";
		Log.v(TAG, "submit answer str>>>>" + str);
		return str;
	}

	
	Map<Integer, List<Integer>> questionOptionsIds;
	Map<Integer, List<Integer>> questionAnswer;
	
	Map<Integer, List<Integer>> knowledgeOptionsIds;
	Map<Integer, List<Integer>> knowledgeAnswer;

	List<String> questionType = new ArrayList<String>();
	List<Integer> options = new ArrayList<Integer>();
	private ArrayList<String> knowledgeType = new ArrayList<String>();
	private ArrayList<Integer> knowledgeOptions = new ArrayList<Integer>();

	/**
	 * The option-id and answer maps are created here, because their declarations have no
	 * initializers and the builders and handlers use them from the first call.
	 */
	public ScoreDetialActivity(
	) {
		super();
		questionOptionsIds = new HashMap<Integer, List<Integer>>();
		questionAnswer = new HashMap<Integer, List<Integer>>();
		knowledgeOptionsIds = new HashMap<Integer, List<Integer>>();
		knowledgeAnswer = new HashMap<Integer, List<Integer>>();
	}

	/**
	 * Handles a checkbox toggle the same way as the radio handler: question from id/100, option
	 * from the id's position in that question's list. Checking adds the 1-based option number;
	 * unchecking removes it. An unchecked question keeps its key with a shorter, possibly empty
	 * list, which still counts toward the answered total in submit.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int questionNumber = buttonView.getId() / 100;
		Log.d(TAG, questionNumber + "--"
				+ buttonView.getId());
		for (int i = 0; i < questionSize; i++) {
			if (questionNumber == i) {
				List<Integer> questionOptionId = questionOptionsIds.get(i);
				for (int checkBoxIndex = 0; checkBoxIndex < questionOptionId.size(); checkBoxIndex++) {
					if (buttonView.getId() == questionOptionId.get(checkBoxIndex)) {
						List<Integer> checkBoxAnswerId = questionAnswer.get(questionNumber);
						if (!MyConstans.listNotNull(checkBoxAnswerId)) {
							checkBoxAnswerId = new ArrayList<Integer>();
						}
						if (isChecked) {
							Drawable drawable_cb_true = getResources().getDrawable(R.drawable.radio_button_selected);
							buttonView.setCompoundDrawablesWithIntrinsicBounds(drawable_cb_true, null, null, null);
							checkBoxAnswerId.add(checkBoxIndex + 1);
							questionAnswer.put(questionNumber, checkBoxAnswerId);
						} else {
							Drawable drawable_cb_false = getResources().getDrawable(R.drawable.radio_button_unselected);
							buttonView.setCompoundDrawablesWithIntrinsicBounds(drawable_cb_false, null, null, null);
							// Integer.valueOf makes remove work by value; remove(int) would delete
							// by position instead.
							checkBoxAnswerId.remove(Integer.valueOf(checkBoxIndex + 1));
							questionAnswer.put(questionNumber, checkBoxAnswerId);
						}
					}
				}

			}
		}
	}

	/**
	 * Proceeds only when AnimUtils.startActivityLogin returns false. Then it refuses
	 * already-answered tasks, and asks to bind a phone when MyApplication.getIsVaild is false;
	 * otherwise it goes on to the profile check and submit.
	 */
	public void actionSubmitAnswer(View view) {
		if (!AnimUtils.startActivityLogin(this)) {
			if (urlTag == ALREADY_TAG) {
				UIHelper.ToastMessage(this,"该题目已做过");
			}else {
				if (MyApplication.getIsVaild()) {
					checkUserInfo();
				}else {
					showDialog();
				}
			}
		}
		
	}

	/**
	 * Offers phone binding; request code 113 brings the flow back through onActivityResult, which
	 * retries checkUserInfo on RESULT_OK.
	 */
	private void showDialog() {
		TextView text = new TextView(ScoreDetialActivity.this);
		text.setText("你的账户没有绑定手机号,是否需要绑定你的手机号?");
		text.setTextColor(Color.BLACK);
		float f = 17;
		text.setTextSize(f);
		text.setPadding(25, 30, 25, 30);

		new AlertDialog.Builder(this).setTitle("")
				.setView(text).setPositiveButton("绑定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ScoreDetialActivity.this, BindPhoneActivity.class);
						startActivityForResult(intent, 113);
					}
				}).setNegativeButton("", null).show();
	
	}

	/**
	 * Shown when the server says the profile is incomplete; it only opens the profile screen and
	 * does not resume submission afterwards.
	 */
	private void showImproveInfoDialog(){
		TextView text = new TextView(ScoreDetialActivity.this);
		text.setText("资料尚未填写完整，为了保障您的收益，请完善个人信息，小水滴会严格对外保密。");
		text.setTextColor(Color.BLACK);
		float f = 17;
		text.setTextSize(f);
		text.setPadding(25, 30, 25, 30);
		new AlertDialog.Builder(this).setTitle("")
				.setView(text).setPositiveButton("去完善", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ScoreDetialActivity.this, ImproveUserInfoActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton("", null).show();
	}

	//判断是否设置个人信息
	public void checkUserInfo(){
		// Once the server has reported the profile complete, the cached flag skips the request;
		// otherwise the reply comes back under flag 8214, which caches it and then submits or
		// shows the profile dialog.
		if(!MyApplication.isSetInfo){
			Map<String,String> params = new HashMap<>();
			params.put("userid", MyApplication.getId());
			params.put("fields", "attribute.isset");
			RequestParams rp = Tools.getParamsQueryNew(params,this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,URLs.USERINFO,rp,new MyRequestCallBack(this,8214,true));
		}else {
			submit();
		}
	}

	/**
	 * Checks the answers locally before posting. It requires an entry for every question,
	 * including knowledge items. Only the first questionSize-knowledgeCount questions are checked
	 * against their answers, so knowledge answers are sent but never checked here. The POST reply
	 * is handled under flag 1.
	 */
	public void submit(){
		String answers = logAnswer();
		if (questionAnswer .isEmpty()|| questionAnswer.size() != questionSize) {
			UIHelper.ToastMessage(this, "");
			return;
		} else {
			// 只验证非知识库问题的答案
			for (int i = 0; i < questionSize-knowledgeCount; i++) {
				ArrayList<Integer> list = answerList.get(i);
				Question question = allQuestionList.get(i);
				Integer[] answer = question.answers;
				// The count must match first; for example expected {1,3} with only [1] chosen
				// stops here.
				if (answer.length != list.size()) {
					UIHelper.ToastMessage(this, "回答问题不全");
					return;
				}
				for (int j = 0; j < list.size(); j++) {
					// Options are compared one by one as trimmed strings; the chosen list is
					// sorted, so picking 3 then 1 still matches expected {1,3}.
					if (!list.get(j).toString().trim().equalsIgnoreCase(answer[j].toString().trim())) {
						UIHelper.ToastMessage(this, "");
						return;
					}
				}
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("scoreid", score.getId());
			params.put("userid", MyApplication.getId());
			params.put("answers", answers);
			RequestParams rp = Tools.getParamsQueryNew(params, this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.SUBMIT_ANSWER, rp, new MyRequestCallBack(this, 1));
		}
	}

	private void back() {
		finish();
	}

	/**
	 * The body is Base64-decoded and passed through Tools.getString with the session token before
	 * any parsing. A generic Result is parsed first: a negative code shows the server message for
	 * every flag; otherwise the flag selects the handler.
	 */
	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		str = Tools.getString(MyApplication.getToken(), Base64.decode(str));
		Result rs = Result.parseToT(str, Result.class);
		if (rs != null) {
			if (rs.getCode() < 0) {
				UIHelper.ToastMessage(this,rs.getMsg());
			}else {
				switch (flag) {
				case 1:
					UIHelper.ToastMessage(this, ""+score.getMoney());
					isAnswered = true;
					// Moves to the next cached task; for example with 4 cached tasks and position
					// 3 answered, position becomes 4 and, when isAll is set, page pageNo+1 is
					// requested.
					position++;
					if (position < scoreList.size()) {
						init();
					}else {
						if (isAll) {
							pageNo++;
							loadMoreData(pageNo);
						}else {
							UIHelper.ToastMessage(this, "已经到了当前分页的最后一题");
							back();
						}
					}
					break;
				case 2:
					UIHelper.ToastMessage(this, "");
					tv_iscollect.setText("");
					isRet=1;
					break;
				case 3:
					UIHelper.ToastMessage(this, "取消收藏成功");
					tv_iscollect.setText("");
					isRet=2;
					break;
				case 4:
					// The collection check reply carries the collected flag and whether chat is
					// offered for this task; collect is only assigned here, and actionCollect
					// needs it.
					CollectResult cr = CollectResult.parseToT(str, CollectResult.class);
					if (MyConstans.objectNotNull(cr)&&cr.getCode() == 0) {
						collect = cr.getData();
						if (MyConstans.objectNotNull(collect)) {
							if (collect.isRet()) {
								isRet=1;
								tv_iscollect.setText("");
							}else {
								isRet=2;
								tv_iscollect.setText("");
							}
							if (collect.withchat) {
								chat.setVisibility(View.VISIBLE);
							}else {
								chat.setVisibility(View.GONE);
							}
						}
					}else {
						UIHelper.ToastMessage(this,cr.getMsg());
					}
					break;
				case 8214:
					ImproveInfoResult iir = ImproveInfoResult.parseToT(str, ImproveInfoResult.class);
					ImproveInfo improveInfo = new ImproveInfo();
					improveInfo = iir.data;
					// The profile flag is cached in MyApplication, so later submissions skip the
					// request once it is true.
					MyApplication.isSetInfo = improveInfo.isset_attribute;
					if(improveInfo.isset_attribute){
						submit();
					}else {
						showImproveInfoDialog();
					}
					break;
				// Reply to loadMoreData: new tasks are appended, the grown list is written back to
				// the same cache file, and init shows the task at position, which is now the first
				// new entry.
				case 1118481:
					ScoreListResult slr = ScoreListResult.parseToT(str, ScoreListResult.class);
					if (MyConstans.objectNotNull(slr)&&slr.getCode()==0
							&&MyConstans.objectNotNull(slr.getData())&&slr.getData().size()>0) {
						if (scoreList == null) {
							scoreList = new ArrayList<Score>();
						}
						scoreList.addAll(slr.getData());
						MyApplication.getInstance().saveObject(scoreList, CACHE_FILE_NAME);
						init();
					}else {
						UIHelper.ToastMessage(this, "真厉害，所有问题都回答完了,点击返回键可退出答题界面");
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Failure toasts per flag. Cases 2 and 3 have no break, so they also run the case 4 toast and
	 * reset isRet to 0, which makes actionCollect refuse until the state is checked again.
	 */
	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		switch (flag) {
		case 1:
			UIHelper.ToastMessage(this, "");
			break;
		case 2:
			UIHelper.ToastMessage(this, "");
		case 3:
			UIHelper.ToastMessage(this, "");
		case 4:
			UIHelper.ToastMessage(this, str);
			isRet=0;
			break;
		case 1118481:
			UIHelper.ToastMessage(this, "");
			break;
		default:
			break;
		}
	}

	/**
	 * 添加、取消收藏
	 * 
	 * @param view
	 */
	public void actionCollect(View view) {
		// Toggles the collection after a login check: state 1 sends DELETE (reply flag 3), state 2
		// sends POST (reply flag 2), and state 0 only toasts. States 1 and 2 are reached only
		// after the flag 4 reply has set collect or after a flag 2 or 3 reply.
		if (!AnimUtils.startActivityLogin(this)) {
			switch (isRet) {
			case 0:
				UIHelper.ToastMessage(this, "");
				break;
			case 1:
				Map<String,String> params = new HashMap<String, String>();
				params.put("userid", MyApplication.getInstance().getId());
				params.put("module", "score");
				params.put("modid", collect.getId());
				RequestParams rp = Tools.getParamsQueryNew(params, this);
				MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.DELETE,URLs.COLECT,rp,new MyRequestCallBack(this,3));
				break;
			case 2:
				Map<String,String> params1 = new HashMap<String, String>();
				params1.put("userid", MyApplication.getInstance().getId());
				params1.put("module", "score");
				params1.put("modid", collect.getId());
				RequestParams rp1 = Tools.getParamsQueryNew(params1, this);
				MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,URLs.COLECT,rp1,new MyRequestCallBack(this,2));
				break;
			default:
				break;
			}
			
		}
	}

	/**
	 * 进入企业详情
	 * 
	 * @param view
	 */
	public void actionToEnterprise(View view) {
		// Opens the enterprise page with a URL built from the task id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreid", score.getId());
		String url = URLs.GET_ENTERPRISE;
		url = Tools.getParamsUrl(params, this, url);
		Intent intent = new Intent(this, EnterpriseActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Starts a private chat with the task owner. Chatting with oneself is refused. A conversation
	 * row is added locally the first time, and the message object names the owner as sender and
	 * the current user as receiver.
	 */
	public void actionToChat(View view) {
		if (!AnimUtils.startActivityLogin(this)) {
			String id = score.getUser().id;
			String name = score.getEnterprise().getName();
			if (MyApplication.getId().equalsIgnoreCase(id)) {
				UIHelper.ToastMessage(this, "自己不能跟自己聊天。");
			} else {
				// 加入私信私信列表数据库
				if (!db.isExistID(MyApplication.getId(), id)) {
					db.insert(MyApplication.getId(), id, name);
				}
				Intent in = new Intent();
				in.setClass(this, IMDetailActivity.class);

				IMMessage im = new IMMessage();
				im.msgType = 0;
				im.fromUser = id;
				im.toUser = MyApplication.getId();
				in.putExtra("immsg", im);
				in.putExtra("nickname", name);
				startActivity(in);
			}
		}
	}


	/**
	 * Request code 113 is the phone-binding screen from showDialog; a successful bind resumes the
	 * submit path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 113 && resultCode == RESULT_OK) {
			checkUserInfo();
		}
	}

	// 加载更多数据
	private void loadMoreData(int pageNo) {
		// Requests page pageNo with four tasks per page; the reply is handled under flag 1118481,
		// and the handler is kept in httpHandler.
		Map<String,String> params = new HashMap<String, String>();
		params.put("page", pageNo+"");
		params.put("pagesize", "4");
		params.put("userid", MyApplication.getId());
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		httpHandler = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,URLs.GET_SCORE_LIST,rp,
				new MyRequestCallBack(this, 1118481, false));
	}


}
