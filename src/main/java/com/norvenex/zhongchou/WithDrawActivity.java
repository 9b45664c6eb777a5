/*
 * Lets the user withdraw account balance to an Alipay account, binding one first when none is on
 * record. Tapping withdraw does not submit straight away: checkBindAlipay asks the server for the
 * bound account with flag 1. onSuccessResult then calls submitWithdraw if an account email is
 * present, or opens a binding dialog if it is not. submitWithdraw validates the amount and posts
 * the withdrawal with flag 2, and the dialog's bind action posts the account and real name with
 * flag 3. A completed binding only shows a toast, so the user must tap withdraw again to submit.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.GetBindAlipay;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class WithDrawActivity extends BaseActivity {

    private EditText mEtWithDrawNum;
    private Button mBtnWithDraw;
    private LinearLayout mLinBack;
    private RadioGroup mRadioGroup;
    /**
     * Reassigned each time showDialog inflates a new dialog and read later by bindAlipay, so
     * bindAlipay always reads the most recently shown dialog's fields.
     */
    private EditText mDialogAccount;
    private EditText mDialogRealname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is requested only on API 19 and above, and before
        // setContentView so the window flag is in place when the layout is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_withdraw);
        initView();
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.withdraw_rg);
        mBtnWithDraw = (Button) findViewById(R.id.withdraw_btn);
        mEtWithDrawNum = (EditText) findViewById(R.id.withdraw_num);
        mLinBack = (LinearLayout) findViewById(R.id.layout_ib_back);
        // Both views lead to onClick below, which switches on their ids.
        setOnClick(mLinBack, mBtnWithDraw);
        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.layout_ib_back:
            this.finish();
            break;
        case R.id.withdraw_btn:
            checkBindAlipay();
            break;
        }
    }

    private void checkBindAlipay() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the user id is sent; the reply's data.AccountEmail decides the next step in
        // onSuccessResult.
        params.put("userid", MyApplication.getInstance().getId());
        RequestParams rp = Tools.getParamsQueryNew(params, this);
        MyApplication.getHttpUtilsInstance().send(
                HttpRequest.HttpMethod.GET,
                URLs.GET_BIND_ALIPAY, rp,
                new MyRequestCallBack(this, 1, true));
    }

    private void checkNum() {

    }

    private void submitWithdraw() {
        String withdrawNum = mEtWithDrawNum.getText().toString();
        double num = 0;
        // Any parse failure shows an error on the field and sends nothing. This includes an empty
        // field, because "" makes Double.valueOf throw NumberFormatException.
        try {
            num = Double.valueOf(withdrawNum);
        } catch (Exception e) {
            mEtWithDrawNum.setError("请输入正确的金额");
            return;
        }
        // The minimum is 1: "0.5" and any negative amount are rejected, while "1" passes.
        if (num < 1) {
            mEtWithDrawNum.setError("最低提现金额1元");
        } else {

            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", MyApplication.getInstance().getId());
            params.put("paymethod", "alipay");
            // money is the double's string form, so input "20" is sent as "20.0" and "12.5" as
            // "12.5".
            params.put("money", num + "");
            RequestParams rp = Tools.getParamsQueryNew(params, this);
            MyApplication.getHttpUtilsInstance().send(
                    HttpRequest.HttpMethod.POST, URLs.BALANCE_WITHDRAW, rp,
                    new MyRequestCallBack(this, 2, true));

        }
    }

    @Override
    public void onSuccessResult(String str, int flag) {
        super.onSuccessResult(str, flag);
        // Decodes the Base64 body and passes it with the session token through Tools.getString
        // before any of the branches parse it.
        str = Tools.getString(MyApplication.getToken(), Base64.decode(str));
        GetBindAlipay bindAlipay;
        Result re;
        Result result;
        switch (flag) {
        case 1:
            bindAlipay = GetBindAlipay.parseToT(str,
                    GetBindAlipay.class);
            if (MyConstans.objectNotNull(bindAlipay)) {
                if (bindAlipay.getCode() == 0) {
                    // A non-empty AccountEmail counts as bound and leads straight to the amount
                    // check and submission. An empty one opens the binding dialog instead.
                    if (bindAlipay.data.AccountEmail.length() > 0) {
                        submitWithdraw();
                    } else {
                        showDialog();
                    }
                } else {
                    UIHelper.ToastMessage(getApplicationContext(),
                            bindAlipay.getMsg());
                }
            } else {
                UIHelper
                        .ToastMessage(getApplicationContext(), "请求失败");
            }
            break;
        case 2:
            // A non-null result with code 0 means the withdrawal was accepted. Another code shows
            // the server's msg, and an unparseable reply shows a generic failure toast.
            re = Result.parseToT(str, Result.class);
            if (MyConstans.objectNotNull(re) && re.getCode().intValue() == 0) {
                UIHelper.ToastMessage(getApplicationContext(), "提现成功");
            } else if (MyConstans.objectNotNull(re)
                    && re.getCode().intValue() != 0) {
                UIHelper.ToastMessage(getApplicationContext(), re.getMsg());
            } else {
                UIHelper.ToastMessage(getApplicationContext(), "提现失败");
            }
            break;
        case 3:
            // Reports the binding outcome only; no withdrawal is retried here.
            result = Result.parseToT(str, Result.class);
            if (MyConstans.objectNotNull(result)
                    && result.getCode().intValue() == 0) {
                UIHelper.ToastMessage(getApplicationContext(), "绑定成功");
            } else if (MyConstans.objectNotNull(result)
                    && result.getCode().intValue() != 0) {
                UIHelper.ToastMessage(getApplicationContext(), result.getMsg());
            } else {
                UIHelper.ToastMessage(getApplicationContext(), "绑定失败");
            }
            break;
        }
    }

    @Override
    public void onFaileResult(String str, int flag) {
        super.onFaileResult(str, flag);
        str = Tools.getString(MyApplication.getToken(), Base64.decode(str));
        // All three request flags show the same connection-failure toast.
        switch (flag) {
        case 1:
            UIHelper.ToastMessage(getApplicationContext(), "连接服务器失败");
            break;
        case 2:
            UIHelper.ToastMessage(getApplicationContext(), "连接服务器失败");
            break;
        case 3:
            UIHelper.ToastMessage(getApplicationContext(), "连接服务器失败");
            break;
        }
    }

    private void showDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("绑定账户");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_bind_alipay, null);
        mDialogAccount = (EditText) view.findViewById(R.id.bind_dialog_account);
        mDialogRealname = (EditText) view
                .findViewById(R.id.bind_dialog_realname);
        dialog.setView(view);
        // The bind action is registered on the dialog's negative-button slot and cancel on the
        // positive slot. The listeners, not the slot names, decide which button binds.
        dialog.setNegativeButton("绑定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bindAlipay();
            }
        });
        dialog.setPositiveButton("取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void bindAlipay() {
        String account = mDialogAccount.getText().toString().trim();
        String realname = mDialogRealname.getText().toString().trim();
        // Both values are trimmed and must be non-empty. For example, an account of only spaces
        // becomes "" and shows the fill-in toast without sending a request.
        if (account.length() > 0 && realname.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", MyApplication.getInstance().getId());
            params.put("alipay_account_email", account);
            params.put("realname", realname);
            RequestParams rp = Tools.getParamsQueryNew(params, this);
            // Flag 3 routes the reply to the binding branch of onSuccessResult.
            MyApplication.getHttpUtilsInstance().send(
                    HttpRequest.HttpMethod.POST,
                    URLs.BIND_ALIPAY, rp,
                    new MyRequestCallBack(this, 3, true));
        } else {
            UIHelper.ToastMessage(getApplicationContext(), "填写完整信息");
        }
    }
}
