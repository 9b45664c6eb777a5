/*
 * Shows a filter screen for a nearby list: it restores a NearFilterEntity stored under
 * "near_filter_key", or uses a new one, then highlights the buttons that match its gender, order,
 * active-time, skill, VIP and age values. Every control shares one NearFilterClickListener. At
 * creation it also sends a GET with the user's uid to URLs.VIP_BUY_URL behind a progress dialog.
 * onSuccessResult decodes and decrypts the reply, then either sets isVip or closes the screen.
 * filterEntity, isVip and selectedAgeIndex are package-visible, so the listener classes built with
 * this activity can reach them.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.ObjectCacheUtils;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.entity.NearFilterEntity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.VipConfigResult;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Near 过滤器界面
 */
public class NearFilterActivity extends BaseActivity {

    /**
     * Filled in onCreate before initViews reads it, so it is non-null by the time any view is set
     * up.
     */
    NearFilterEntity filterEntity;

    // 性别过滤
    TextView genderAllView;
    TextView genderManView;
    TextView genderWomanView;
	
	// 排序
    TextView sortTimeView;
    TextView sortDistanceView;

    // 活跃
    TextView activeFifteenMinView;
    TextView activeThirtyMinView;
    TextView activeOneHourView;
    TextView activeNoFilterView;

    // vip
    TextView vipFilterView;

    // 技能
    TextView skillFilterView;

    // 年龄
    private RelativeLayout ageLayout;
    TextView ageTextView;

    private Button cancelButton;
    private Button confirmButton;
    /**
     * ageLabels and ageValues are parallel arrays, and selectedAgeIndex points into both; for
     * example, index 3 shows "23-28" and stands for the value "23_28", while index 0 pairs "不限"
     * with an empty value.
     */
    String[] ageLabels = new String[] {"不限", "18岁以下", "18-22", "23-28", "29-36", "37-45", "45以上"};
    String[] ageValues = new String[] {"", "0_18", "18_22", "23_28", "29_36", "37_45", "45_1000"};
    /**
     * Starts false and turns true only when the VIP config reply has a non-empty vipLevel, or when
     * onActivityResult gets RESULT_OK for request code 0.
     */
    boolean isVip = false;
    /**
     * Stays 0 when the stored age is empty or matches none of ageValues.
     */
    int selectedAgeIndex = 0;

    /**
     * A single listener instance serves every button and the age row, so it must tell clicks apart
     * by view.
     */
    private View.OnClickListener clickListener = new NearFilterClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_filter_pop_layout);
        // 读取已经设置的过滤器对象
        Object origin = ObjectCacheUtils.readObject(this, "near_filter_key");
        if (origin != null) {
            filterEntity = (NearFilterEntity) origin;
        }
        else {
            filterEntity = new NearFilterEntity();
        }
        // initViews must run after filterEntity is set, because it reads every field of it to pick
        // the highlighted buttons.
        initViews();
        // Runs after initViews, so the views already exist if the reply arrives and closes the
        // screen.
        loadVipConfig();
    }
	
	/**
	 * 初始化视图
	 */
    private void initViews(){
        // 依次获取各个TextView
        genderAllView = (TextView) findViewById(R.id.near_filter_all);
        genderManView = (TextView) findViewById(R.id.near_filter_man);
        genderWomanView = (TextView) findViewById(R.id.near_filter_woman);
        sortTimeView = (TextView) findViewById(R.id.near_filter_time);
        sortDistanceView = (TextView) findViewById(R.id.near_filter_distance);
        activeFifteenMinView = (TextView) findViewById(R.id.near_filter_fifteen_min);
        activeThirtyMinView = (TextView) findViewById(R.id.near_filter_thirty_min);
        activeOneHourView = (TextView) findViewById(R.id.near_filter_one_hour);
        activeNoFilterView = (TextView) findViewById(R.id.near_filter_time_no_filter);
        vipFilterView = (TextView) findViewById(R.id.near_filter_vip);
        skillFilterView = (TextView) findViewById(R.id.near_filter_skill);
        ageTextView = (TextView) findViewById(R.id.near_filter_age_text);
        ageLayout = (RelativeLayout) findViewById(R.id.near_filter_age);

        cancelButton = (Button) findViewById(R.id.near_filter_cancel_btn);
        confirmButton = (Button) findViewById(R.id.near_filter_confirm_btn);

        // 获取上次过滤器的信息
        switch (filterEntity.gender) {
            case 0:
                genderAllView.setBackgroundResource(R.drawable.near_filter_left_btn_focus);
                break;
            case 1:
                genderManView.setBackgroundResource(R.drawable.near_filter_center_btn_focus);
                break;
            case 2:
                genderWomanView.setBackgroundResource(R.drawable.near_filter_right_btn_focus);
                break;

            default:
                break;
        }
        // Only the exact string "near" selects distance; any other order value highlights the time
        // button.
        if (filterEntity.order.equals("near")) {
            sortDistanceView.setBackgroundResource(R.drawable.near_filter_right_btn_focus);
        }
        else {
            sortTimeView.setBackgroundResource(R.drawable.near_filter_left_btn_focus);
        }
        // 时间过滤
        if (filterEntity.activetime.equals("15")) {
            activeFifteenMinView.setBackgroundResource(R.drawable.near_filter_left_btn_focus);
        }
        else if (filterEntity.activetime.equals("30")) {
            activeThirtyMinView.setBackgroundResource(R.drawable.near_filter_center_btn_focus);
        }
        else if (filterEntity.activetime.equals("60")) {
            activeOneHourView.setBackgroundResource(R.drawable.near_filter_center_btn_focus);
        }
        else  {
            activeNoFilterView.setBackgroundResource(R.drawable.near_filter_right_btn_focus);
        }
        // Skill and VIP are shown as on whenever their strings are non-empty, whatever the
        // content.
        if (!TextUtils.isEmpty(filterEntity.skill)) {
            skillFilterView.setBackgroundResource(R.drawable.near_filter_right_btn_focus);
        }
        if (!TextUtils.isEmpty(filterEntity.isvip)) {
            vipFilterView.setBackgroundResource(R.drawable.near_filter_left_btn_focus);
        }
        // Example: an age of "29_36" stops the loop at i = 4, so the label becomes "29-36"; an age
        // found nowhere in ageValues keeps index 0 and shows "不限".
        if (!TextUtils.isEmpty(filterEntity.age)) {
            for (int i = 0; i < ageValues.length; i++) {
                if (filterEntity.age.equals(ageValues[i])) {
                    selectedAgeIndex = i;
                    break;
                }
            }
            ageTextView.setText(ageLabels[selectedAgeIndex]);
        }
        else {
            ageTextView.setText("不限");
        }

        // 设置监听器
        genderAllView.setOnClickListener(clickListener);
        genderManView.setOnClickListener(clickListener);
        genderWomanView.setOnClickListener(clickListener);
        sortTimeView.setOnClickListener(clickListener);
        sortDistanceView.setOnClickListener(clickListener);
        activeFifteenMinView.setOnClickListener(clickListener);
        activeThirtyMinView.setOnClickListener(clickListener);
        activeOneHourView.setOnClickListener(clickListener);
        activeNoFilterView.setOnClickListener(clickListener);
        vipFilterView.setOnClickListener(clickListener);
        skillFilterView.setOnClickListener(clickListener);
        ageLayout.setOnClickListener(clickListener);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * 请求vip相关配置
     */
    private void loadVipConfig() {
        // The dialog is closed in onSuccessResult once the reply has been decoded.
        showProgressDialog("初始化选项");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", MyApplication.getUid());
        RequestParams requestParams = RequestUtils.buildParams(params, this);
        // Type 1 routes the reply to case 1 in onSuccessResult.
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.VIP_BUY_URL, requestParams, new HttpCallback(this, 1, false));
    }

    /**
     * Preselects selectedAgeIndex, so the list opens on the current choice; dismissing through
     * "取消" or an outside touch does nothing more.
     */
    final void showAgeDialog() {
        Dialog ageDialog = new AlertDialog.Builder(this)
                .setTitle("选择年龄段")
                .setSingleChoiceItems(ageLabels, selectedAgeIndex, new AgeChoiceListener(this))
                .setPositiveButton("确定", new AgeConfirmListener(this))
                .setNegativeButton("取消", null)
                .create();
        ageDialog.setCanceledOnTouchOutside(true);
        ageDialog.show();
    }

    /**
     * Offers membership through OpenVipListener; the negative button only dismisses.
     */
    final void showVipDialog() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("此选项仅限会员使用，是否开通会员？")
                .setPositiveButton("开通会员", new OpenVipListener(this))
                .setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
	
    @Override
    protected void onStart() {
        super.onStart();
        // Swipe-back stays off while the activity is visible and is turned back on in onStop.
        swipeBackLayout.swipeEnabled = false;
    }
	
    @Override
    protected void onStop() {
        super.onStop();
        swipeBackLayout.swipeEnabled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
	
    @Override
    public void onSuccessResult(String result, final int type) {
        super.onSuccessResult(result, type);

        // 解码服务器返回的数据
        String res = ResponseDecoder.decode(result);
        // 返回的真实数据
        String str = RequestUtils.decrypt(MyApplication.getDecryptKey(), res);

        cancelProgressDialog();
        MyApplication.log("BaseActivity", "str = " + str);

        switch (type) {

            case 1:
                // vip支付界面配置
                final VipConfigResult vipConfigResult =
                        VipConfigResult.parseToT(str, VipConfigResult.class);
                // Success needs a parsed result, code 0 and valid data; even then, isVip changes
                // only if vipLevel is non-empty, and otherwise the screen stays open with isVip
                // false.
                if (ValidUtils.isValid(vipConfigResult) && vipConfigResult.getCode() == 0
                        && ValidUtils.isValid(vipConfigResult.data)) {
                    if (!TextUtils.isEmpty(vipConfigResult.data.vipLevel)){
                        isVip = true;
                    }
                } else {
                    // Prefers the server's message and falls back to a generic one; either way the
                    // screen is then closed.
                    if (ValidUtils.isValid(vipConfigResult) && !TextUtils.isEmpty(vipConfigResult.getMsg())) {
                        ToastUtils.show(this, vipConfigResult.getMsg());
                    }
                    else {
                        ToastUtils.show(this, "初始化失败，请重试");
                    }
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }
	
    @Override
    public void onFaileResult(String result, int type) {
        super.onFaileResult(result, type);
        // Any request failure closes the filter screen, so no filter is edited without the VIP
        // state having loaded.
        ToastUtils.show(this, "初始化失败，请重试");
        onBackPressed();
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0 marks the user as VIP; other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    isVip = true;
                    break;
                default:
                    break;
            }
        }
    }
}
