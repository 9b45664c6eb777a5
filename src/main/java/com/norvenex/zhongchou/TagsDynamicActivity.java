/*
 * Hosts a TagsFragment that lists content for one tag and shows the tag's name as the title. The
 * tag id and name are read from the launching Intent before the layout is built. The fragment gets
 * the id both through setTagsId and in its argument Bundle. When the activity is reused with a new
 * Intent, onNewIntent updates the title and asks the existing fragment to refreshTags, instead of
 * adding a new one.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.fragment.TagsFragment;

/**
 * 显示标签动态列表
 *
 */
public class TagsDynamicActivity extends BaseActivity {

    private LinearLayout backButton;
    private TextView titleView;
    private android.support.v4.app.FragmentManager fragmentManager;
    private android.support.v4.app.FragmentTransaction fragmentTransaction;
    private FrameLayout container;
    private TagsFragment tagsFragment;

    private String tagsId;// 标签id
    private String tagsName;// 标签名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag exists only from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must come before initViews, which puts tagsName into the title.
        readIntentExtras();

        setContentView(R.layout.activity_tags_dynamic);

        initViews();

        // The support manager is needed because TagsFragment is used with a support
        // FragmentTransaction.
        fragmentManager = getSupportFragmentManager();

        addFragment();
    }

     @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.tagsId = intent.getStringExtra("tags_id");
        this.tagsName = intent.getStringExtra("tags_name");
        // titleView is already set here because onCreate ran initViews before any new Intent can
        // arrive.
        titleView.setText(this.tagsName);

        // The refresh is skipped if no fragment was ever created.
        if (tagsFragment != null) {
            tagsFragment.refreshTags(this.tagsId);
        }
    }

    /**
     * 添加显示标签动态列表的Fragment
     */
    private void addFragment() {
        // Reuses the launching Intent's extras as the arguments and writes tags_id back into them
        // with the value read in readIntentExtras.
        Bundle args = getIntent().getExtras();
        args.putString("tags_id", this.tagsId);
        tagsFragment = new TagsFragment();
        tagsFragment.setTagsId(this.tagsId);
        tagsFragment.setArguments(args);

        // 显示标签动态列表的Fragment
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the container before adding this one.
        fragmentTransaction.replace(R.id.tags_activity_container, tagsFragment);
        fragmentTransaction.commit();
    }

    /**
     * 读取意图传递的数据
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        this.tagsId = intent.getStringExtra("tags_id");
        this.tagsName = intent.getStringExtra("tags_name");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 依次获取各个视图
        container = (FrameLayout) findViewById(R.id.tags_activity_container);
        backButton = (LinearLayout) findViewById(R.id.tags_activity_back);
        titleView = (TextView) findViewById(R.id.tags_activity_topbar_title);
        // Shows whatever tagsName was read from the Intent, including null if the extra is absent.
        titleView.setText(tagsName);

        // 设置返回按钮监听器
        backButton.setOnClickListener(new BackClickListener(this));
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
}
