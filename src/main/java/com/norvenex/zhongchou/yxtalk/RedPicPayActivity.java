/*
 * Shows a randomly priced fee for viewing a red-packet picture message and sends the payment for
 * it. start passes the IMMessage as a serializable extra, and onCreate reads it back. initViews
 * then picks an amount or recalls a stored one, keeping the view count and chosen amount in the
 * message's RedPicAttachment and writing the message back through MsgService. submitPayment posts
 * the sender account, the message uuid and the displayed amount under request code 1.
 * onSuccessResult marks the attachment paid on a zero result code and opens WatchRedPicActivity.
 */
package com.norvenex.zhongchou.yxtalk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.demo.session.extension.RedPicAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;

import java.util.HashMap;
import java.util.Map;

public class RedPicPayActivity extends BaseActivity {

    /**
     * start stores the message under this key and loadMessage reads it back; WatchRedPicActivity
     * uses the same key string for its own extra.
     */
    private static final String EXTRA_IMAGE_KEY = "INTENT_EXTRA_IMAGE";
    private IMMessage message;

    private TextView accountText;
    private Button payButton;
    /**
     * Amounts are drawn uniformly by index, so each value from 0.77 to 1.99 that is listed twice
     * is twice as likely to be drawn as a value listed once.
     */
    private double[] moneyOptions = {0.51, 0.52, 0.53,0.56,0.58,0.6,0.62,0.66,0.68,0.69,0.7,0.72,0.75,0.76,0.77,0.78,0.79,0.8,0.81,0.82,0.83,0.85,0.86,0.87,0.88,0.89,0.9,0.91,0.92,0.93,0.95,0.96,0.97,0.98,0.99,1.16,1.18,1.26,1.28,1.36,1.56,1.58,1.66,1.68,1.76,1.78,1.86,1.88,1.96,1.98,1.99,0.77,0.78,0.79,0.8,0.81,0.82,0.83,0.85,0.86,0.87,0.88,0.89,0.9,0.91,0.92,0.93,0.95,0.96,0.97,0.98,0.99,1.16,1.18,1.26,1.28,1.36,1.56,1.58,1.66,1.68,1.76,1.78,1.86,1.88,1.96,1.98,1.99,2.36,2.56,2.58,2.66,
            2.68,2.86,2.88,3.66,3.88,3.96,5.12,5.88};
    /**
     * The message travels as a serializable extra and is cast back to IMMessage in loadMessage.
     */
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_KEY, message);
        intent.setClass(context, RedPicPayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads the message's attachment.
        loadMessage();
        setContentView(R.layout.activity_red_pic_pay);
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void loadMessage() {
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_IMAGE_KEY);
    }

       private void initViews(){
            this.accountText = (TextView) findViewById(R.id.activity_red_pic_pay_account);
           this.payButton = (Button) findViewById(R.id.activity_red_pic_pay_btn);
           RedPicAttachment attachment =  (RedPicAttachment)message.getAttachment();
           // a random amount is shown for the first three views, the third one is kept afterwards
           if(attachment.count<3){
               attachment.count++;
               // Math.random() is in [0,1), so the truncated product is always a valid index; for
               // example, 0.999 times a length of 100 gives 99.
               int index = (int)(Math.random() * moneyOptions.length);
               accountText.setText(String.valueOf(moneyOptions[index]));
               // Across three opens count goes 0→1→2→3, and lastMoney is set only on the open that
               // makes it 3. Every later open skips to the else branch and shows that amount.
               if(attachment.count==3){
                   attachment.lastMoney=moneyOptions[index];
               }
               // Writes the changed count and lastMoney back through the message service, so the
               // next open of this screen sees them.
               NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
               YunxinChatActivity.needRefreshMessage = true;
           }else{
               accountText.setText(String.valueOf(attachment.lastMoney));
           }

           payButton.setOnClickListener(this.clickListener);
    }
    private View.OnClickListener clickListener = new PayClickListener(this);

    /**
     * The fee sent is the text on screen, i.e. String.valueOf of the chosen double, such as "0.6".
     * Request code 1 sends the reply to case 1 of onSuccessResult.
     */
    final void submitPayment(){
        Map<String, String> pa = new HashMap<String, String>();
       /*
        * 发红包
        */
        pa.put("touserid", message.getFromAccount());
        pa.put("fileid",message.getUuid());
        pa.put("fee",accountText.getText().toString());


        RequestParams params = RequestUtils.buildRequestParams(pa, RedPicPayActivity.this);
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.RED_PIC_PAY_URL, params, new HttpCallback(this, 1,true));
    }
    @Override
    public void onSuccessResult(String s, int requestCode) {
        super.onSuccessResult(s, requestCode);
        // The raw response is decoded first, and the JSON returned by parseResponse then feeds
        // Result.parseToT.
        String jsonStr = RequestUtils.parseResponse(MyApplication.getInstance(), ResponseDecoder.decode(s));
        cancelProgressDialog();
        MyApplication.log("BaseActivity", "str = " + jsonStr);
        switch (requestCode) {
            case 1:
                //支付
                Result entity = Result.parseToT(jsonStr, Result.class);
                // Only a non-null result with code 0 counts as paid. Otherwise the server's
                // message is shown if there is one, else a fixed failure toast.
                if (ValidUtils.isNotNull(entity) && entity.getCode() == 0) {
                   RedPicAttachment attachment =  (RedPicAttachment)message.getAttachment();
                    // payed is set and the message saved before the viewer opens; finish then
                    // takes this pay screen off the back stack.
                    attachment.setPayed(true);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    YunxinChatActivity.needRefreshMessage = true;
                    WatchRedPicActivity.start(this, message);
                    finish();
                } else if (ValidUtils.isNotNull(entity)&&!TextUtils.isEmpty(entity.getMsg())){
                    ToastUtils.show(this, entity.getMsg());
                } else {
                    ToastUtils.show(this, "发红包失败");
                }
                break;
        }
    }

    @Override
    public void onFaileResult(String s, int requestCode) {
        super.onFaileResult(s, requestCode);
    }
}
