/*
 * Loads one skill order from the server and shows it either to its seller or to its buyer,
 * depending on an intent extra. onCreate reads the extras, binds the views and sends a GET
 * request. The type 1 response is decoded, decrypted and parsed into orderDetail. showOrderDetail
 * then turns the numeric status into a label, an image, the set of visible action buttons and the
 * call/whiteboard entries. Completing the order goes through a confirmation dialog to
 * submitOrderStatus, and a successful type 2 response reloads the page. An OK result from the
 * refund screen also reloads it. Most click handlers read fields of orderDetail, which is set only
 * by a successful type 1 response.
 */
package com.norvenex.zhongchou.skill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.demo.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.SkillOrderDetailEntity;
import com.norvenex.zhongchou.entity.SkillOrderDetailResult;
import com.norvenex.zhongchou.entity.SkillOrderEntity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.norvenex.zhongchou.views.MyScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的技能 订单详情页面
 *
 */
public class SKillOrderDetailActivity extends BaseActivity {
    private LinearLayout backLayout;
    //状态图片
    private ImageView statusImage;
    //订单状态文本
    private TextView statusText;
    //用户昵称
    private TextView userNameText;
    //水滴号
    private TextView userNumberText;
    //订单ID
    private TextView orderIdText;
    //技能名
    private TextView skillNameText;
    //时间
    private TextView timeText;
    //买家留言
    private TextView marksText;
    //共n份，总金额
    private TextView totalFeeText;
    //网络错误提示文字
    private TextView errorText;
    //开始时间
    private TextView startTimeText;
    //结束时间
    private TextView endTimeText;
    //联系买家按钮
    private Button chatButton;
    //完成交易按钮
    private Button completeButton;
    //申请退款按钮
    private Button refundButton;
    //客服电话
    private LinearLayout serviceLayout;
    //视频、音频、白板
    private LinearLayout avChatLayout;
    //视频聊天
    private LinearLayout videoChatLayout;
    //音频聊天
    private LinearLayout audioChatLayout;
    //白板
    private LinearLayout whiteBlankLayout;
    //滚动视图
    private MyScrollView scrollView;
    //按钮布局
    private LinearLayout buttonLayout;
    //更多
    private TextView moreText;
    //申请退款原因、拒绝退款原因的布局
    private LinearLayout refundReasonLayout, rejectReasonLayout;
    //申请退款原因、拒绝退款原因的文本
    private TextView refundReasonText, rejectReasonText;
    //sellerMode=1，表示卖家进入；sellerMode=0，表示买家进入
    int sellerMode = 0;
    //订单ID
    String orderId;
    //请求该订单的网络数据，返回的对象
    private SkillOrderDetailResult detailResult;
    //订单结果数据：程序内使用的话，引用该对象即可
    SkillOrderDetailEntity orderDetail;

    /**
     * The order matters: the extras must be read before the request because the request needs
     * orderId, and the views must be bound first because requestOrderDetail may show errorText
     * straight away when orderId is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT (API 19) on, so older devices keep the
        // normal status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        readIntentExtras();
        setContentView(R.layout.activity_skill_order_detail);
        bindViews();
        requestOrderDetail();
    }

    /**
     * Only delegates to the superclass, so no reload happens on resume; the page refreshes only
     * after a status submit or a returned refund result.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 读取跳转过来时携带的数据
     */
    private void readIntentExtras() {
        // A missing extra defaults to 0, so the page opens in buyer mode unless the caller passes
        // 1.
        sellerMode = getIntent().getIntExtra("skill_order_detail_seller", 0);
        // May be null or empty; requestOrderDetail checks this before sending anything.
        orderId = getIntent().getStringExtra("skill_order_detail_orderId");
    }

    /**
     * 绑定组件
     */
    private void bindViews() {
        // Each id is looked up in activity_skill_order_detail and cast to the widget type the
        // fields declare, so this must run after setContentView.
        backLayout = (LinearLayout) findViewById(R.id.skill_order_detail_back);
        statusImage = (ImageView) findViewById(R.id.skill_order_detail_status_image);
        buttonLayout = (LinearLayout) findViewById(R.id.skill_order_detail_btn_layout);
        refundReasonLayout = (LinearLayout) findViewById(R.id.skill_order_detail_refund_reason_layout);
        rejectReasonLayout = (LinearLayout) findViewById(R.id.skill_order_detail_reject_reason_layout);
        scrollView = (MyScrollView) findViewById(R.id.skill_order_detail_myscroll);
        statusText = (TextView) findViewById(R.id.skill_order_detail_status);
        userNameText = (TextView) findViewById(R.id.skill_order_detail_user_name);
        userNumberText = (TextView) findViewById(R.id.skill_order_detail_user_number);
        orderIdText = (TextView) findViewById(R.id.skill_order_detail_id);
        skillNameText = (TextView) findViewById(R.id.skill_order_detail_skill_name);
        timeText = (TextView) findViewById(R.id.skill_order_detail_time);
        marksText = (TextView) findViewById(R.id.skill_order_detail_marks);
        totalFeeText = (TextView) findViewById(R.id.skill_order_detail_totalfee);
        errorText = (TextView) findViewById(R.id.skill_order_detail_error);
        startTimeText = (TextView) findViewById(R.id.skill_order_detail_start_time);
        endTimeText = (TextView) findViewById(R.id.skill_order_detail_end_time);
        refundReasonText = (TextView) findViewById(R.id.skill_order_detail_refund_reason);
        rejectReasonText = (TextView) findViewById(R.id.skill_order_detail_reject_reason);
        chatButton = (Button) findViewById(R.id.skill_order_detail_chat_btn);
        completeButton = (Button) findViewById(R.id.skill_order_detail_complete_btn);
        refundButton = (Button) findViewById(R.id.skill_order_detail_refund_btn);
        serviceLayout = (LinearLayout) findViewById(R.id.skill_order_detail_kefu);
        avChatLayout = (LinearLayout) findViewById(R.id.skill_order_detail_avchat_layout);
        videoChatLayout = (LinearLayout) findViewById(R.id.skill_order_detail_video_chat);
        audioChatLayout = (LinearLayout) findViewById(R.id.skill_order_detail_audio_chat);
        whiteBlankLayout = (LinearLayout) findViewById(R.id.skill_order_detail_white_blank);
        moreText = (TextView) findViewById(R.id.skill_order_detail_more);
        // The customer-service entry is hidden, and its click case does nothing anyway.
        serviceLayout.setVisibility(View.GONE);
        // Every clickable view shares one listener, which dispatches on the view id.
        backLayout.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        refundButton.setOnClickListener(clickListener);
        serviceLayout.setOnClickListener(clickListener);
        videoChatLayout.setOnClickListener(clickListener);
        audioChatLayout.setOnClickListener(clickListener);
        whiteBlankLayout.setOnClickListener(clickListener);
        moreText.setOnClickListener(clickListener);
    }

    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Apart from the back and more cases, these cases dereference orderDetail directly,
            // and the more case returns early when it is still null.
            switch (v.getId()) {
                case R.id.skill_order_detail_back:
                    finish();
                    break;
                //聊天按钮
                case R.id.skill_order_detail_chat_btn:
                    // The chat partner is the other side of the order: the seller talks to the
                    // buyer and the buyer talks to the seller.
                    SkillOrderEntity.Buyer userEntity = null;
                    //如果sellerMode==1，表示卖家；sellerMode==0，表示买家
                    if (sellerMode == 1) {
                        userEntity = orderDetail.Buyer;
                    } else {
                        userEntity = orderDetail.Seller;
                    }
                    //跳转到聊天详情页面
                    UserUtils.jump2MessageDetail(SKillOrderDetailActivity.this, userEntity);
                    break;
                //完成交易按钮
                case R.id.skill_order_detail_complete_btn:
                    showConfirmDialog();
                    break;
                //申请退款按钮
                case R.id.skill_order_detail_refund_btn:
                    //跳转到申请退款页面
                    Intent intent = new Intent(SKillOrderDetailActivity.this, SkillRefundActivity.class);
                    // Request code 0 matches the case in onActivityResult, which reloads the order
                    // when the refund screen returns RESULT_OK.
                    intent.putExtra(IntentKeys.REFUND_ORDER_DETAIL_ID, orderDetail.Id);
                    intent.putExtra("skill_refund_is_seller", sellerMode);
                    startActivityForResult(intent, 0);
                    break;
                //客服电话
                case R.id.skill_order_detail_kefu:

                    // No action is bound here; the layout is hidden in bindViews.
                    break;
                //视频
                case R.id.skill_order_detail_video_chat:
                    // The video and audio entries differ only in the call type and the room name
                    // taken from the order.
                    startAvChat(AVChatType.VIDEO, orderDetail.VideoRoomName);
                    break;
                //音频
                case R.id.skill_order_detail_audio_chat:
                    startAvChat(AVChatType.AUDIO, orderDetail.AudioRoomName);
                    break;
                //白板
                case  R.id.skill_order_detail_white_blank:
                    ChatInputActivity.start(SKillOrderDetailActivity.this, orderDetail.WhiteBlankUrl);
                    break;
                //更多
                case R.id.skill_order_detail_more:
                    // Does nothing until an order has loaded, since the share panel needs the
                    // contract.
                    if(orderDetail==null){
                        return;
                    }
                    // The contract value is passed both as the third and the fifth argument, with
                    // a fixed title between them.
                    new MarketItemTaskOpertaion(SKillOrderDetailActivity.this).showShareBottomPanel(null, orderDetail.Contract, "订单合同", orderDetail.Contract);
                    break;
            }
        }
    };

    /**
     * The room name arrives in the parameter named role and is passed on with the call type's
     * numeric value and a fixed 1.
     */
    final void startAvChat(AVChatType type, String role) {
        AVChatActivity.start(this, role, type.getValue(), 1);
    }



    /**
     * 显示订单信息
     */
    private void showOrderDetail() {
        // These views are revealed only here, so they appear only after a successful load.
        scrollView.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        //先隐藏视频、音频、白板的布局
        if (avChatLayout.getVisibility() == View.VISIBLE) {
            avChatLayout.setVisibility(View.GONE);
        }
        //卖家进入，显示买家信息
        if (sellerMode == 1) {
            // In seller mode the counterpart shown is the buyer, and the two buttons are
            // relabelled to deliver the order and to handle a refund.
            userNameText.setText("买家: " + orderDetail.Buyer.Nickname);
            userNumberText.setText("水滴号: " + orderDetail.Buyer.Number);
            completeButton.setText("确认交付");
            refundButton.setText("处理退款");
            //订单状态： -1:买家申请退款；-2：拒绝退款；-3：卖家同意退款（退款成功）；0:下单成功（等待付款）；1:付款成功；2:卖家确认交付；3:买家确认接收
            switch (orderDetail.Status) {
                case -3:
                    //已退款
                    statusText.setText("已退款");
                    statusImage.setImageResource(R.drawable.skill_order_detail_has_refund);
                    completeButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    break;
                case -2:
                    //卖家拒绝退款
                    statusText.setText("卖家拒绝退款");
                    statusImage.setImageResource(R.drawable.skill_order_detail_has_refund);
                    refundButton.setVisibility(View.GONE);
                    completeButton.setVisibility(View.GONE);
                    break;
                // For the seller, a pending refund hides only the complete button; the refund
                // button, now labelled to handle the refund, stays available.
                case -1:
                    statusText.setText("正申请退款...");
                    statusImage.setImageResource(R.drawable.skill_order_detail_refund_ing);
                    completeButton.setVisibility(View.GONE);
                    break;
                // Status 0 changes only the text, so the image and buttons stay as the layout set
                // them.
                case 0:
                    statusText.setText("等待付款");
                    break;
                // While the order is in progress the seller can confirm delivery but has no refund
                // action. The call area appears when at least one of Video, Audio or WhiteBlank is
                // true, and the entries whose flag is false are then hidden. For example, Video
                // true with Audio and WhiteBlank false shows the area with only the video entry.
                case 1:
                    statusText.setText("正在进行中...");
                    statusImage.setImageResource(R.drawable.skill_order_detail_ing);
                    refundButton.setVisibility(View.GONE);
                    if (orderDetail.Video || orderDetail.Audio || orderDetail.WhiteBlank) {
                        avChatLayout.setVisibility(View.VISIBLE);
                        if(!orderDetail.Audio){
                            audioChatLayout.setVisibility(View.GONE);
                        }
                        if(!orderDetail.Video){
                            videoChatLayout.setVisibility(View.GONE);
                        }
                        if(!orderDetail.WhiteBlank){
                            whiteBlankLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    statusText.setText("卖家已确认交付");
                    statusImage.setImageResource(R.drawable.skill_order_detail_ing);
                    completeButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    break;
                case 3:
                    statusText.setText("订单完成");
                    statusImage.setImageResource(R.drawable.skill_order_detail_complete);
                    completeButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    break;
                // Status 4 is displayed exactly like status 3.
                case 4:
                    statusText.setText("订单完成");
                    statusImage.setImageResource(R.drawable.skill_order_detail_complete);
                    completeButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    break;
                // An unrecognised status leaves the text, image and buttons unchanged.
                default:

                    break;
            }
        }
        //买家进入，显示卖家信息
        else {
            // In buyer mode the counterpart shown is the seller, and the buttons keep their layout
            // labels.
            userNameText.setText("卖家: " + orderDetail.Seller.Nickname);
            userNumberText.setText("水滴号: " + orderDetail.Seller.Number);
            //订单状态： -1:买家申请退款；-2：拒绝退款；0:下单成功（等待付款）；1:付款成功；2:卖家确认交付；3:买家确认接收
            switch (orderDetail.Status) {
                case -3:
                    //已退款
                    statusText.setText("已退款");
                    statusImage.setImageResource(R.drawable.skill_order_detail_has_refund);
                    completeButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    break;
                // After a rejected refund the buyer loses the refund button but keeps the complete
                // button, so they can still accept the order.
                case -2:
                    statusText.setText("卖家拒绝退款");
                    statusImage.setImageResource(R.drawable.skill_order_detail_has_refund);
                    refundButton.setVisibility(View.GONE);
                    break;
                // While a refund is pending the buyer cannot request another one but can still
                // accept the order.
                case -1:
                    statusText.setText("正申请退款...");
                    statusImage.setImageResource(R.drawable.skill_order_detail_refund_ing);
                    refundButton.setVisibility(View.GONE);
                    break;
                case 0:
                    statusText.setText("等待付款");
                    break;
                // Before delivery the buyer cannot accept the order but can request a refund; the
                // call entries follow the same flag rules as in seller mode.
                case 1:
                    statusText.setText("正在进行中...");
                    statusImage.setImageResource(R.drawable.skill_order_detail_ing);
                    completeButton.setVisibility(View.GONE);
                    if (orderDetail.Video || orderDetail.Audio || orderDetail.WhiteBlank) {
                        avChatLayout.setVisibility(View.VISIBLE);
                        if(!orderDetail.Audio){
                            audioChatLayout.setVisibility(View.GONE);
                        }
                        if(!orderDetail.Video){
                            videoChatLayout.setVisibility(View.GONE);
                        }
                        if(!orderDetail.WhiteBlank){
                            whiteBlankLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Once the seller has delivered, both buttons stay visible, so the buyer can
                // either accept or request a refund.
                case 2:
                    statusText.setText("卖家已确认交付");
                    statusImage.setImageResource(R.drawable.skill_order_detail_ing);
                    break;
                case 3:
                    statusText.setText("订单完成");
                    statusImage.setImageResource(R.drawable.skill_order_detail_complete);
                    completeButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    break;
                case 4:
                    statusText.setText("订单完成");
                    statusImage.setImageResource(R.drawable.skill_order_detail_complete);
                    completeButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    break;
                default:

                    break;
            }
        }
        //如果有申请退款原因，显示
        if (!TextUtils.isEmpty(orderDetail.RefundReason)) {
            refundReasonLayout.setVisibility(View.VISIBLE);
            refundReasonText.setText(orderDetail.RefundReason);
        }
        //如果有拒绝理由，显示
        if (!TextUtils.isEmpty(orderDetail.RefundRejectReason)) {
            rejectReasonLayout.setVisibility(View.VISIBLE);
            rejectReasonText.setText(orderDetail.RefundRejectReason);
        }
        // These fields are filled the same way for both roles.
        orderIdText.setText("订单号: " + orderDetail.Id);
        skillNameText.setText("技能: " + orderDetail.SkillMarket.ClassName);
        timeText.setText("时间: " + RequestUtils.formatTime(orderDetail.Addtime));
        // For example, Count 2 and TotalFee 100 display as 共2份 合计:¥100.
        totalFeeText.setText("共" + orderDetail.Count + "份 合计:¥" + orderDetail.TotalFee);
        // An empty remark hides the row, so it takes no space.
        if (TextUtils.isEmpty(orderDetail.Remarks)) {
            marksText.setVisibility(View.GONE);
        } else {
            marksText.setText("买家留言: \n" + orderDetail.Remarks);
        }
        startTimeText.setText("服务开始时间: " + RequestUtils.formatTime(orderDetail.Startime));
        // The end time is shown only when it is strictly later than the start time; an equal or
        // earlier value, such as 0, leaves the row as the layout set it.
        if (orderDetail.Endtime > orderDetail.Startime) {
            endTimeText.setVisibility(View.VISIBLE);
            endTimeText.setText("服务结束时间: " + RequestUtils.formatTime(orderDetail.Endtime));
        }
    }

    /**
     * 请求该订单的详细信息
     */
    private void requestOrderDetail() {
        // Without an order id no request is sent, and only the error text is shown.
        if (TextUtils.isEmpty(orderId)) {
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        RequestParams requestParams = RequestUtils.buildParams(params, this);
        // Type 1 tags this request, so the result comes back through case 1 of onSuccessResult or
        // onFaileResult.
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.SKILL_ORDER_DETAIL_URL, requestParams, new HttpCallback(SKillOrderDetailActivity.this, 1, true));
    }

    /**
     * 当【完成交易】按钮点击的时候，显示弹窗提示
     */
    final void showConfirmDialog() {
        // The wording depends on the role: the buyer accepts the order, and the seller confirms
        // delivery.
        String msg = "";
        String title = "";
        if (sellerMode == 0) {
            msg = "您即将验收一个技能订单，确定验收吗？";
            title = "确认验收";
        } else {
            msg = "您即将交付一个技能订单，确定交付吗？";
            title = "确认交付";
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The status is submitted only from the positive button; the negative button has
                // no listener and just closes the dialog.
                submitOrderStatus();
            }
        }).setNegativeButton("取消", null).create().show();
    }

    /**
     * 当【完成交易】确认点击之后，提交网络数据到服务器
     */
    final void submitOrderStatus() {
        // The status values match the codes in showOrderDetail: a buyer sends 3 (accepted) and a
        // seller sends 2 (delivered).
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        //如果sellerMode==0,表示买家进入
        if (sellerMode == 0) {
            //表示买家确认了交易，订单完成了
            params.put("status", String.valueOf(3));
        } else {
            //表示卖家确认完成了此次服务
            params.put("status", String.valueOf(2));
        }
        RequestParams requestParams = RequestUtils.buildParams(params, this);
        // The update uses PUT on the order URL, and type 2 routes its response to the submit
        // branches below.
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.PUT, URLs.SKILL_ORDER_URL, requestParams, new HttpCallback(SKillOrderDetailActivity.this, 2, true));
    }

    @Override
    public void onSuccessResult(String entity, int type) {
        super.onSuccessResult(entity, type);
        // Every response is first decoded and then decrypted with the application key, whatever
        // its type.
        String str = ResponseDecoder.decode(entity);
        String decryptStr = RequestUtils.decrypt(MyApplication.getCryptKey(), str);
        switch (type) {
            //请求订单的详细信息，返回的结果
            case 1:
                detailResult = SkillOrderDetailResult.parseToT(decryptStr, SkillOrderDetailResult.class);
                // The page is shown only when the result parses, its code is 0 and its data is
                // valid; any other outcome shows the error text.
                if (ValidUtils.isValid(detailResult) && detailResult.getCode() == 0 && ValidUtils.isValid(detailResult.data)) {
                    // orderDetail is stored before showOrderDetail runs, because that method and
                    // the click handlers read it.
                    orderDetail = detailResult.data;
                    showOrderDetail();
                } else {
                    errorText.setVisibility(View.VISIBLE);
                }
                break;
            //提交订单状态
            case 2:
                Result mResult = Result.parseToT(decryptStr, Result.class);
                if (ValidUtils.isValid(mResult) && mResult.getCode() == 0) {
                    ToastUtils.show(SKillOrderDetailActivity.this, "操作成功！");
                    //刷新本页面
                    requestOrderDetail();
                } else {
                    ToastUtils.show(SKillOrderDetailActivity.this, "操作失败！");
                }
                break;
        }
    }

    @Override
    public void onFaileResult(String result, int type) {
        super.onFaileResult(result, type);
        // A failed detail load shows the error text, while a failed status update shows only a
        // toast and keeps the current view.
        switch (type) {
            case 1:
                errorText.setVisibility(View.VISIBLE);
                break;
            //提交订单状态
            case 2:
                ToastUtils.show(SKillOrderDetailActivity.this, "操作失败！");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, and request code 0 is the refund screen started from the refund
        // button.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //申请退款成功后，刷新本页面
                case 0:
                    requestOrderDetail();
                    break;
            }
        }
    }
}
