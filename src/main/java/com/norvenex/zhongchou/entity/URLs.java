/*
 * Holds the app's server addresses as static strings, most of them rooted at HOST, which is read
 * once from the zhongchou.host system property and falls back to a built-in default when that
 * property is unset. Static fields initialize top to bottom when the class first loads. Each
 * derived string is therefore concatenated from the prefix values current at that moment, and
 * later changes to those prefixes do not reach it. Most API endpoints hang off PRE_URL, while
 * page, upload and share addresses hang off HOST directly. The class has no methods.
 */
package com.norvenex.zhongchou.entity;

public class URLs {

	public static String HOST = System.getProperty("zhongchou.host", "http://www.crowdapp.example");

	/**
	 * These are relative paths that gain a host only through IMG_URL_PRE and IMG_URL_PRE_USER
	 * below, so they must be declared before those two.
	 */
	public static String BOOK_COVER_HOST = "/upload/book/b";
	public static String BOOK_COVER_HOST_USER = "/upload/book/u";

	public static String IMG_TOUXIANG = HOST + "/upload/photo/";
	
	/**
	 * Resolved once at load, so reassigning HOST or BOOK_COVER_HOST afterwards leaves these two
	 * prefixes unchanged.
	 */
	public static String IMG_URL_PRE = HOST + BOOK_COVER_HOST;
	public static String IMG_URL_PRE_USER = HOST + BOOK_COVER_HOST_USER;

	// ***以下为通用**
	public static String PRE_URL = HOST + "/appapi/";
	// ***以上为通用**
	public static String PRE_ENTERPRISE = HOST + "/upload/enterprise/";

	/**
	 * Resolves to PRE_URL + user, the same string as USERINFO. They are separate fields, so
	 * editing one declaration does not change the other.
	 */
	public final static String GET_FRIEND_INFO = PRE_URL + "user";

	/**
	 * Unlike its neighbours, this is a bare path with no HOST prefix, so it stays relative unless
	 * it is joined to a host.
	 */
	public static String CHECK_SERVER = "/xcysoft/mobile/valid.ht";

	/**
	 * PRE_URL already ends with a slash, so every segment appended to it here starts without one.
	 */
	public static String REGISTER = PRE_URL + "register";

	public static String LOGIN = PRE_URL + "login";

	public static String RE_LOGIN = PRE_URL + "relogin";

	public static String USERINFO = PRE_URL + "user";

	public static String MONEY_FLOW = PRE_URL + "user/moneyflow";

	public static String GET_USER_LOC = PRE_URL + "user/loc/";
	/**
	 * These two end with a slash, unlike LOGIN or REGISTER, so appending a further path segment
	 * needs no separator.
	 */
	public static String USER_EXIST = PRE_URL + "user/exists/";
	/**
	 * Resolves to PRE_URL + login/scan, a subpath of LOGIN's address even though it is built from
	 * PRE_URL directly.
	 */
	public static String zxing_login = PRE_URL + "login/scan";

	public static String LOGOUT = PRE_URL + "logout";

	public static String CHECK_REGISTER_NICKNAME = PRE_URL
			+ "nickname/check/";

	/**
	 * Built from LOGIN rather than PRE_URL, giving PRE_URL + login/oauth. Since LOGIN is
	 * non-final, its value at load time is what gets baked in here.
	 */
	public static String LOGIN_OAUTH = LOGIN + "/oauth";

	public static String GUEST = PRE_URL + "guest/userinfo/";

	public static String BIND_PHONENUMBER = PRE_URL + "user/telbind/";

	public static String IMPROVE_USERINFO = PRE_URL + "user/attribute/";

	// 搜索
	public static String SEARCH = PRE_URL + "search/";
	// ISBN搜索
	public static final String ISBN_SEARCH = PRE_URL + "book/isbnsearch";

	// 添加我的图书
	public static String ADD_MY_BOOK = PRE_URL + "book";

	// 借书
	public static String BOOK_RENT = PRE_URL + "book/rent/";

	// 修改图书信息
	public static String UPDATE_MY_BOOK = PRE_URL + "book/info/";

	// 获取图书分类
	public static String GET_BOOK_CATEGORY = PRE_URL + "book/class";

	// 获取图书详情
	public static String BOOK_DETAIL = PRE_URL + "book/info/";

	// 图书回复
	public static String BOOK_REPLY = PRE_URL + "book/reply/";

	public static String GET_BOOKLIST_PUB = PRE_URL + "user/book/";

	// 获取图书借阅信息
	public static String GET_BOOK_RENT = PRE_URL + "book/rent/";

	// 获取归还信息
	public static String GET_GIVEBACK = PRE_URL + "book/givenback/";

	public static String GET_GETBOOK = PRE_URL + "book/buy/";

	public static String GET_FRIEND_LIST = PRE_URL + "chat/contact";

	/**
	 * Rooted at HOST rather than PRE_URL, so it lies outside the /appapi/ tree. GET_SMS_VERCODE on
	 * the next line and SENDSMS further down resolve to the same string as each other.
	 */
	public static final String GET_PIC_VERCODE = HOST + "/vercode/";
	public static final String GET_SMS_VERCODE = PRE_URL + "sendsms/";

	// 获取问答列表
	public static final String GET_SCORE_LIST = PRE_URL + "score/";

	public static final String GET_SCORE_PUB = PRE_URL + "user/score";

	public static final String GET_SCORE_CATEGORY = PRE_URL + "score/class";

	public static final String SUBMIT_ANSWER = PRE_URL + "score/answer/";

	public static final String SINGLE_SCORE = PRE_URL + "score/info/";

	public static final String SCAN_LOCATION = PRE_URL + "score/pushpos/";

	public static final String GET_ZHONGCHOU_LIST = PRE_URL
			+ "crowdfunding/list";

	public static final String GET_ZHONGCHOU_HASPAY = PRE_URL
			+ "crowdfunding/haspay";

	public static final String GET_ZHONGCHOU_PUB = PRE_URL
			+ "user/crowdfunding/";

	public static final String GET_ZHONGCHOU_DETAIL = PRE_URL
			+ "crowdfunding";

	public static final String GET_ZHONGCHOU_DETAIL_MINE = PRE_URL
			+ "user/crowdfunding/show";

	public static final String GET_CROWDING_CATEGORY = PRE_URL
			+ "crowdfunding/class";

	/**
	 * Same string as CREATE_ORDER_GOODS: both resolve to PRE_URL + user/recharge/createorder.
	 */
	public static final String ADD_MONEY = PRE_URL + "user/recharge/createorder";
	// 获取企业信息
	public static final String GET_ENTERPRISE_INFO = PRE_URL
			+ "enterprise/info";
	// 关注企业
	public static final String ENTERPRISE_CONCERN = PRE_URL
			+ "enterprise/listen";
	// 获取我的企业的信息
	public static final String GET_ENTERPRISE = PRE_URL
			+ "enterprise/info/view";

	/**
	 * A shared prefix ending in a slash. BOOK_COLLECT and CHECK_COLECT append book and check to
	 * it, giving PRE_URL + concern/book and PRE_URL + concern/check.
	 */
	public static final String COLECT = PRE_URL + "concern/";

	public final static String BOOK_COLLECT = COLECT + "book";

	public final static String CHECK_COLECT = COLECT + "check";

	/**
	 * Same value as USERICON: both point at PRE_URL + user/photo/.
	 */
	public final static String UPLOAD_PHOTO = PRE_URL + "user/photo/";

	public final static String CROWDFUNDING_PAY = PRE_URL
			+ "crowdfunding/pay";

	public final static String NEAR_USER = PRE_URL + "user/near/";
	public final static String USER_DYNAMIC = PRE_URL + "user/talk/";
	public final static String USER_SHUABA = PRE_URL + "flowads";
	/**
	 * Identical to GET_CONCERN, which is declared further down.
	 */
	public final static String CONCERN_LIST = PRE_URL + "user/listen";
	/**
	 * Identical to TALK_COMMENT, which is declared further down.
	 */
	public final static String USER_DYNAMIC_COMMENT = PRE_URL
			+ "user/talk/comment";
	public final static String GUEST_DYNAMIC = PRE_URL + "guest/talk";
	public final static String MY_DYNAMIC = PRE_URL + "user/mytalk";
	public final static String MY_SHUABA = PRE_URL + "myflowads";
	public final static String USER_BELISTENER = PRE_URL + "user/belisten";
	public final static String CREATE_ORDER_GOODS = PRE_URL
			+ "user/recharge/createorder";
	// 服务条款
	public final static String service_rules = PRE_URL + "shuoming?tag=tiaokuan";
	// 发送手机验证码
	public final static String SENDSMS = PRE_URL + "sendsms/";
	// 忘记密码第一步
	public final static String FORGETPSW = PRE_URL + "user/forgetpass/sendsms/";
	public final static String USERICON = PRE_URL + "user/photo/";
	// 上传图书图片
	public final static String UPLOAD_BOOK_PIC = PRE_URL + "book/uploadimage/";

	// 手机验证
	public final static String TELVALID = PRE_URL + "user/forgetpass/telvalid";

	// 设置新密码
	public final static String SET_NEWPSW = PRE_URL + "user/forgetpass/";
	// 修改密码
	public final static String MODIFY_PASSWORD = PRE_URL + "user/repass";
	// 余额提现
	public final static String BALANCE_WITHDRAW = PRE_URL + "user/cash";
	// 获取关注状态
	public final static String GET_ISCONCERN = PRE_URL + "user/isListen/";

	// 获取关注或粉丝列表
	public final static String GET_CONCERN = PRE_URL + "user/listen";

	public final static String WEBVIEW_ADD_SCORE = PRE_URL + "score/add/";
	public final static String WEBVIEW_ADD_CRODING = PRE_URL+"crowdfunding/add/";
	/**
	 * This and the other shuoming entries already carry a ?tag= query string, so any further
	 * parameter appended to them must start with & rather than ?.
	 */
	public final static String WEBVIEW_SCORE_EXPLAIN = PRE_URL
			+ "shuoming?tag=score";
	public final static String WEBVIEW_LIBRARY_EXPLAIN = PRE_URL
			+ "shuoming?tag=book";
	public final static String WEBVIEW_CROWDING_EXPLAIN = PRE_URL
			+ "shuoming?tag=crowdfunding";
	/**
	 * Yields the same string as LOTTERY further down, which spells out /appapi/ instead of using
	 * PRE_URL.
	 */
	public final static String WEBVIEW_GIFT_SMALL = PRE_URL + "user/lottery";
	public final static String WEBVIEW_GIFT_INTRO = PRE_URL + "lottery/intro";
	public final static String WEBVIEW_MYINFLUENCE = PRE_URL + "force";
	public final static String WEBVIEW_OURSTORY = PRE_URL + "ourStory";
	public final static String WEBVIEW_DEEP = PRE_URL + "KnowledgeDeep";
	public final static String WEBVIEW_GIFT_BIG = PRE_URL + "user/lottery2";
	public final static String WEBVIEW_NOTICE = PRE_URL + "notice/";
	public final static String WEBVIEW_ABOUTME = PRE_URL + "introduce/";
	public final static String WEBVIEW_HELP = PRE_URL + "help/";
	public final static String WEBVIEW_FREE = PRE_URL + "activity";
	// 动态评论
	public final static String TALK_COMMENT = PRE_URL + "user/talk/comment";
	// 发表刷吧评论
	public final static String SHUABA_COMMENT = PRE_URL
			+ "flowads/comment";

	public final static String VERSION = PRE_URL + "version";

	public final static String FEEDBACK = PRE_URL + "feedback";

	public final static String REPORT = PRE_URL + "report";

	// 动态点赞
	public final static String ZAN = PRE_URL + "user/talk/like";

	// 刷吧点赞
	public final static String SHUABA_ZAN = PRE_URL + "flowads/like";

	// 刷吧价格
	public final static String SHUABA_PRICE = PRE_URL + "flowads/conf";
	public final static String SHUABA_PAY = PRE_URL + "flowads/pay";
	// 微名片
	public final static String WECARD_URL = PRE_URL + "wecard";
	public final static String WECARD_IMG = PRE_URL + "wecard/qr";
	// 众筹进度说明
	public final static String CROWD_PROGRESS = PRE_URL
			+ "shuoming?tag=crowdfunding_jindu";
	// 刷吧介绍
	public final static String SHUABA_INTRO = PRE_URL
			+ "shuoming?tag=flowads";

	public final static String WIX_URL = PRE_URL + "enterprise/wecodeurl";

	public final static String TUIGUANG_URL = PRE_URL + "promoter/scan";

	public final static String GET_GIFT_URL = PRE_URL
			+ "EnterpriseAwardScan";

	public final static String GET_GIFT_SECOND_URL = PRE_URL + "qrscan";

	public final static String BIND_WX_URL = PRE_URL
			+ "user/bind/wechat";

	public final static String HOME_SLIDER_URL = PRE_URL + "indexslider";

	public final static String ENTERPRISE_LIST_URL = PRE_URL
			+ "enterprise/list";

	public final static String ENTERPRISE_TAG_URL = PRE_URL + "enterprise/tags";

	public final static String CHOUJIANG_POST_URL = PRE_URL
			+ "enterprise/lottery";

	public final static String IMAGE_POST_URL = PRE_URL + "upload/image/";

	public final static String WECASH_SEARCH_URL = PRE_URL
			+ "user/WeCashSearch/";

	public final static String WECASH_URL = PRE_URL + "user/WeCash/";

	/**
	 * Lives under HOST + /mobile/ rather than PRE_URL, a pattern shared by the detail, history and
	 * share addresses below. SHOUQUAN_TICKET_URL, by contrast, stays under PRE_URL.
	 */
	public final static String SHOUQUAN_URL = HOST + "/mobile/sso/Login";

	public final static String SHOUQUAN_TICKET_URL = PRE_URL + "SSOTicket/";

	public final static String SEND_GIFT_URL = PRE_URL + "lottery/ShareKey";
	// 法律
	public final static String LAYER_URL = PRE_URL + "lawyer/list/";

	public final static String CHOUJIANG_LIST_URL = PRE_URL + "lottery/list";

	public final static String CHOUJIANG_DETAIL_URL = HOST
			+ "/mobile/scoreMall/lottery/show";

	public final static String MALL_LIST_URL = PRE_URL
			+ "scoremall/list";

	public final static String MALL_DETAIL_URL = HOST
			+ "/mobile/scoreMall/mall/show";

	public final static String CHOUJIANG_HISTORY_URL = HOST
			+ "/mobile/scoreMall/lottery/history";

	public final static String MALL_HISTORY_URL = HOST
			+ "/mobile/scoreMall/mall/history";

	public final static String GIFT_LIST_URL = PRE_URL
			+ "freegift/list";

	public final static String GIFT_DETAIL_URL = HOST
			+ "/mobile/freegift/show";

	public final static String GIFT_HISTORY_URL = HOST
			+ "/mobile/freegift/history";
	
	public final static String SCORE_SHARE = HOST + "/mobile/share/score";
	
	public final static String BOOK_SHARE = HOST + "/mobile/share/book";
	
	public final static String CROWDING_SHARE = HOST + "/mobile/share/crowdfunding";
	// 兑换积分
	public final static String SCORE_TRANFORM = HOST + "/appapi/user/scoreTranform";
	/**
	 * These four fix platform=Android in the query string, so any extra parameter must be appended
	 * with &.
	 */
	public final static String DINGDAN_URL = HOST + "/mobile/enterprise/lottery/order?platform=Android";
	public final static String CHOUJIANG_URL = HOST + "/mobile/scoreMall/lottery?platform=Android";
	public final static String SHANGCHENG_URL = HOST + "/mobile/scoreMall/mall?platform=Android";
	public final static String GIFT_URL = HOST + "/mobile/enterprise/award?platform=Android";
	public final static String SHANGCHENG_SUCCESS_URL = HOST + "/mobile/scoreMall/mall/pay/success";
	public final static String SERVICE_HANDLE_URL = HOST + "/mobile/servicehandle";
	// 技能超市：分类、列表、某人的技能、发布/修改/删除、标签付费、订单、订单详情、退款、介绍
	public final static String SKILL_TYPE_URL = PRE_URL + "skill/class";
	public final static String SKILL_LIST_URL = PRE_URL + "skill/list";
	public final static String SKILL_DETAIL_LIST_URL = PRE_URL + "skill/user";
	public final static String SKILL_PUB_URL = PRE_URL + "skill/market";
	public final static String SKILL_CLASS_PAY_URL = PRE_URL + "skill/classpay";
	public final static String SKILL_ORDER_URL = PRE_URL + "skill/order";
	public final static String SKILL_ORDER_DETAIL_URL = PRE_URL + "skill/order/detail";
	public final static String SKILL_REFUND_URL = PRE_URL + "skill/order/refund";
	/**
	 * The only skill address rooted at HOST + /mobile/ instead of PRE_URL.
	 */
	public final static String SKILL_INTRODUCE_URL = HOST + "/mobile/skill/introduce";
	// 绑定支付宝
	public final static String BIND_ALIPAY = HOST + "/appapi/user/bind/alipay";
	
	/**
	 * Same string as BIND_ALIPAY. Both spell out HOST + /appapi/ instead of using PRE_URL, so
	 * editing PRE_URL's declaration would not change them.
	 */
	public final static String GET_BIND_ALIPAY = HOST + "/appapi/user/bind/alipay";
	// 抽奖
	public final static String LOTTERY = HOST + "/appapi/user/lottery";
	// 夺宝
	public final static String DUOBAO_LIST_URL = PRE_URL + "duobao/list";
	/**
	 * Detail and history are HOST + /mobile/ pages, while the list above stays under PRE_URL.
	 */
	public final static String DUOBAO_DETAIL_URL = HOST + "/mobile/duobao/show";
	public final static String DUOBAO_HISTORY_URL = HOST + "/mobile/duobao/history";
	// 会员购买/赠送，会员介绍
	public final static String VIP_BUY_URL = PRE_URL + "user/vip";
	public final static String VIP_INTRO_URL = PRE_URL + "vip/intro";
	// 聊天收费设置，收费说明
	public final static String CHAT_PAY_SET = PRE_URL + "user/chatpay/set";
	public final static String CHAT_PAY_INTRO = PRE_URL + "chatpay/intro";
	// 付费聊天：当前状态、结算、结束；聊天中粘贴的内容；红包照片付款
	public final static String CHAT_PAY_CURRENT_STATUS = PRE_URL + "user/chatpay/status";
	public final static String CHAT_PAY_SATTLE = PRE_URL + "user/chatpay/sattle";
	public final static String CHAT_PAY_END = PRE_URL + "user/chatpay/end";
	public final static String PASTE_LISTENER_URL = PRE_URL + "paste";
	public final static String RED_PIC_PAY_URL = PRE_URL + "user/redpic/pay";

}
