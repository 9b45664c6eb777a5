/*
 * Places an order for a skill passed in as an intent extra. The page shows the skill name, unit
 * price and service time, recomputes the total as the quantity changes, and lets the user pick a
 * start time and whether to use points. Pressing pay checks that the start time is not in the past
 * and then POSTs the order. A decoded and decrypted success response opens the order detail page
 * in buyer mode and closes this page. A failure shows the server's message and, for code -1004,
 * offers a top-up screen. skillDetail must be read in onCreate before onStart binds its data.
 */
package com.norvenex.zhongchou.skill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.AccountRemainActivity;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.SkillBuyResult;
import com.norvenex.zhongchou.entity.SkillDetailListEntity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 购买技能页面
 *
 */
public class SkillBuyActivity extends BaseActivity {
    /**
     * Log tag used when printing the decrypted response.
     */
    private final static String TAG = "SkillBuyActivity";
    private LinearLayout backLayout;
    private TextView titleText;
    //技能名
    private TextView skillNameText;
    //份数
    EditText countEdit;
    //合计支付金额
    TextView payPriceText;
    //积分抵扣
    TextView scoreText;
    //开始时间
    TextView startTimeText;
    //留言
    private EditText marksEdit;
    //服务时间信息（标提文字）
    private TextView skillTimeText;
    //技能价格
    private TextView skillPriceText;
    //支付按钮
    private Button payButton;
    //是否使用积分抵扣，如果为true，表示使用
    boolean useScore = false;
    //跳转到此页面时携带的技能详情数据
    SkillDetailListEntity skillDetail;

    /**
     * The extras are read before the views are bound, so skillDetail is available when onStart
     * fills the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        readIntentExtras();
        setContentView(R.layout.activity_skill_buy);
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the top-up screen, so the total is
        // recomputed from the current quantity each time.
        bindSkillData();
    }

    /**
     * 读取跳转过来时携带的数据，比如说数据等
     */
    private void readIntentExtras() {
        // Expects a serialized skill under this key; the price, the name and the date picker all
        // read from it.
        skillDetail = (SkillDetailListEntity) getIntent().getSerializableExtra("skill_detail_buy_data");
    }

    /**
     * 绑定组件
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.activity_skill_buy_back);
        titleText = (TextView) findViewById(R.id.activity_skill_buy_title);
        skillNameText = (TextView) findViewById(R.id.activity_skill_buy_skill_name);
        countEdit = (EditText) findViewById(R.id.activity_skill_buy_count);
        payPriceText = (TextView) findViewById(R.id.activity_skill_buy_pay_price);
        scoreText = (TextView) findViewById(R.id.activity_skill_buy_score);
        startTimeText = (TextView) findViewById(R.id.activity_skill_buy_start_time);
        marksEdit = (EditText) findViewById(R.id.activity_skill_buy_marks);
        skillTimeText = (TextView) findViewById(R.id.activity_skill_buy_skill_time);
        skillPriceText = (TextView) findViewById(R.id.activity_skill_buy_skill_price);
        payButton = (Button) findViewById(R.id.activity_skill_buy_pay_btn);
        backLayout.setOnClickListener(clickListener);
        scoreText.setOnClickListener(clickListener);
        startTimeText.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The total is the quantity times the unit fee, so 3 copies at UnitFee 50 show
                // 150; an empty field or 0 shows the unit fee alone, as if one copy were ordered.
                if (!TextUtils.isEmpty(s) && Integer.parseInt(s.toString()) != 0) {
                    payPriceText.setText("" + Integer.parseInt(s.toString()) * skillDetail.UnitFee);
                } else {
                    payPriceText.setText("" + skillDetail.UnitFee);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_skill_buy_back:
                    finish();
                    break;
                //开始时间
                case R.id.activity_skill_buy_start_time:
                    // The picker writes its choice into startTimeText and is given the first entry
                    // of the skill's service times.
                    new DatePickPopWindow(SkillBuyActivity.this, startTimeText, skillDetail.SkillClass.SkillTimes.get(0)).show();
                    break;
                //积分抵扣开关
                case R.id.activity_skill_buy_score:
                    // Despite the method name, this opens the yes/no choice for using points.
                    showUnitPicker();
                    break;
                case R.id.activity_skill_buy_pay_btn:
                    submitPayment();
                    break;
            }
        }
    };

    /**
     * 当支付按钮点击之后，提交网络信息
     */
    final void submitPayment() {
        //选择的时间早于当前时间，请重新选择
        long startTimeSeconds=getStartTimeSeconds();
        // Both sides are in seconds since the epoch. An unparsable start time gives 0, which is
        // always earlier than now, so the order is blocked with this toast.
        long timestamp=System.currentTimeMillis()/1000;
        if(startTimeSeconds<timestamp){
            ToastUtils.show(this,"您设置的时间已超过当前时间，请重新设置");
            return;
        }
        // Both result callbacks dismiss this dialog.
        showProgressDialog("正在处理中");
        Map<String, String> params = new HashMap<>();
        params.put("skillId", skillDetail.Id);
        //购买份数,如果为空就为1
        if (TextUtils.isEmpty(countEdit.getText())) {
            // An empty quantity is sent as 1, matching the price shown for an empty field.
            params.put("count", "" + 1);
        } else {
            params.put("count", countEdit.getText().toString());
        }
        //是否使用积分抵扣，如果为true，表示使用
        params.put("useScore", String.valueOf(useScore));
        //开始时间
        params.put("startTime", String.valueOf(getStartTimeSeconds()));
        //留言：可以不填写
        if (!TextUtils.isEmpty(marksEdit.getText())) {
            // The remarks parameter is omitted entirely when the field is empty.
            params.put("remarks", marksEdit.getText().toString());
        }
        RequestParams requestParams = RequestUtils.buildParams(params, this);
        // Type 1 routes the response to case 1 of onSuccessResult.
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.SKILL_ORDER_URL, requestParams, new HttpCallback(SkillBuyActivity.this, 1, true));
    }

    /**
     * 返回当前选择的开始时间（时间戳，单位：秒），解析失败时返回0
     *
     * @return
     */
    private long getStartTimeSeconds() {
        // The text must match yyyy-MM-dd HH:mm and is read in the device's default time zone. On a
        // ParseException the result stays 0, and the millisecond value is divided by 1000 to get
        // seconds.
        long result = 0;
        try {
            String startTimeStr = startTimeText.getText().toString();
            String formatStr = "yyyy-MM-dd HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
            result = simpleDateFormat.parse(startTimeStr).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 显示是否使用积分抵扣的选择
     */
    final void showUnitPicker() {
        // Index 0 means yes and index 1 means no; the pre-checked item reflects the current
        // useScore.
        final String[] items = new String[]{"是", "否"};
        int checkedItem = 1;
        if (useScore) {
            checkedItem = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");

        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked position after the tap decides both the shown label and useScore,
                // and the dialog closes on the first choice.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                scoreText.setText(items[position]);
                //如果选择是是，标注
                if (position == 0) {
                    useScore = true;
                } else {
                    useScore = false;
                }
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 绑定页面的组件数据
     */
    private void bindSkillData() {
        // The total follows the same rule as the quantity watcher, so it matches even if the field
        // already holds a value.
        skillNameText.setText(skillDetail.SkillClass.Name);
        if (!TextUtils.isEmpty(countEdit.getText()) && Integer.parseInt(countEdit.getText().toString()) != 0) {
            payPriceText.setText("" + Integer.parseInt(countEdit.getText().toString()) * skillDetail.UnitFee);
        } else {
            payPriceText.setText(String.valueOf(skillDetail.UnitFee));
        }
        // For example, UnitFee 30 with UnitTime 3600 shows 30元/小时.
        skillPriceText.setText(skillDetail.UnitFee + "元/" + getUnitName(skillDetail.UnitTime));
        skillTimeText.setText(skillDetail.ServiceTimeCustomer);
    }

    /**
     * 返回计价单位（单、分钟、小时、天）的中文显示
     *
     * @return
     */
    private String getUnitName(int i) {
        // Maps UnitTime to a unit label: 0 is 单, 60 is 分钟, 3600 is 小时, and any other value becomes
        // 天.
        if (i == 0) {
            return "单";
        } else if (i == 60) {
            return "分钟";
        } else if (i == 60 * 60) {
            return "小时";
        } else {
            return "天";
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onSuccessResult(String entity, int type) {
        super.onSuccessResult(entity, type);
        // The progress dialog is closed before parsing, so it also goes away when parsing fails.
        cancelProgressDialog();
        String desStr = ResponseDecoder.decode(entity);
        String str = RequestUtils.decrypt(MyApplication.getCryptKey(), desStr);
        Log.d(TAG, "str = " + str);
        switch (type) {
            case 1:
                SkillBuyResult mResult = SkillBuyResult.parseToT(str, SkillBuyResult.class);
                // On success the new order id from the response opens the detail page in buyer
                // mode (0), and this page finishes so that Back does not return to the filled
                // form.
                if (ValidUtils.isValid(mResult) && mResult.getCode() == 0 && ValidUtils.isValid(mResult.data)) {
                    ToastUtils.show(this, "支付成功");
                    Intent intent = new Intent(SkillBuyActivity.this, SKillOrderDetailActivity.class);
                    //1表示卖家，0表示买家，这里是买家
                    intent.putExtra("skill_order_detail_seller", 0);
                    intent.putExtra("skill_order_detail_orderId", mResult.data.orderid);
                    startActivity(intent);
                    finish();
                } else if (mResult != null) {
                    if (!TextUtils.isEmpty(mResult.getMsg())) {
                        ToastUtils.show(this, mResult.getMsg());
                    }
                    //-1004余额不足，提示是否充值
                    if(mResult.getCode()==-1004){
                        showInsufficientBalanceDialog();
                    }
                }
                break;
        }

    }

    /**
     * 余额不足，提示是否充值
     */
    private void showInsufficientBalanceDialog() {
        new AlertDialog.Builder(this).setTitle("余额不足").setMessage("您的账户余额不足，您想要现在充值吗？").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SkillBuyActivity.this, AccountRemainActivity.class);
                // Request code 0 matches onActivityResult, which only shows a toast afterwards;
                // the user has to press pay again.
                startActivityForResult(intent, 0);
            }
        }).setNegativeButton("暂不", null).create().show();
    }

    @Override
    public void onFaileResult(String result, int type) {
        super.onFaileResult(result, type);
        cancelProgressDialog();
        // Any network failure clears the progress dialog and reports the payment as failed.
        ToastUtils.show(this, "支付失败");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard only when some view holds focus, since the window token is taken
        // from that view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //充值返回
                case 0:
                    ToastUtils.show(this, "系统检测到您已成功充值，请再次尝试支付");
                    break;
            }
        }
    }
}
