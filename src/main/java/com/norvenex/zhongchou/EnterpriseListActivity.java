/*
 * Shows enterprise lists as tabbed pages in a pager. onCreate reads the category address, the
 * search flag and the title from the intent. It fills cateList with one local category, and
 * initPage builds one fragment per category for the pager and tab strip. A flag-1 reply can
 * replace cateList with server categories, cache them under the title and rebuild the pages.
 * onActivityResult routes results of fragment-started requests to the fragment that
 * startActivityFromFragment recorded, rebuilds after a search result (105) and forwards a scanned
 * code (110).
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;
import com.norvenex.zhongchou.adapter.OtherPagerSlidingTabAdapter;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.entity.CategoryResult;
import com.norvenex.zhongchou.fragment.EnterpriseListFragment;
import com.norvenex.zhongchou.fragment.EnterpriseTagFragment;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * slidingSet from DisablePagerSliding is left empty, so tab positions do not change pager sliding
 * here.
 */
public class EnterpriseListActivity extends BaseActivity implements PagerSlidingTabStrip.DisablePagerSliding {

    private final String TAG = "CategoryListActivity";

    @ViewInject(R.id.layout_ib_back)
    LinearLayout layout_back;
    @ViewInject(R.id.layout_ib_option)
    LinearLayout layout_option;
    @ViewInject(R.id.layout_ib_search)
    LinearLayout layout_search;
    @ViewInject(R.id.topbar_title)
    TextView topTittle;
    @ViewInject(R.id.tabs)
    private PagerSlidingTabStrip indicator;
    @ViewInject(R.id.pager)
    private MyViewPager pager;

    private PopupWindow mPopupWindow;

    //分类url
    private String categoryUrl;

    // 标题
    private String tittle;
    private List<Category> cateList;
    private DisplayMetrics dm;

    private OtherPagerSlidingTabAdapter tabAdapter;
    private boolean isTabSearch = false;
    private String searchContent = "";
    /**
     * The fragment that most recently started an activity; onActivityResult forwards
     * fragment-coded results to it.
     */
    private Fragment mFragmentForResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = getResources().getDisplayMetrics();
        categoryUrl = getIntent().getStringExtra("CATEGORY_URL");

        // searchContent is read only when SEARCH_TITLE is true; otherwise it stays "".
        isTabSearch = getIntent().getBooleanExtra("SEARCH_TITLE", false);
        if (isTabSearch) {
            searchContent = getIntent().getStringExtra("searchContent");
        }
        setContentView(R.layout.category_page);
        ViewUtils.inject(this);
        layout_back.setOnClickListener(this);
        layout_option.setVisibility(View.GONE);
        layout_search.setVisibility(View.GONE);
        tittle = getIntent().getStringExtra("TITle");
        topTittle.setText(tittle);
        // initCateList must run before initPage, which reads cateList's size.
        initCateList();
        initPage();
    }

    /**
     * One tab is created per array entry; with the single entry, cateList has size 1 and initPage
     * makes one EnterpriseListFragment with index 1.
     */
    public void initCateList() {
        cateList = new ArrayList<Category>();
        String[] cates = {"所有商家"};
        for (int i = 0; i < cates.length; i++) {
            Category cate = new Category();
            cate.setName(cates[i]);
            cateList.add(cate);
        }
    }

    @Override
    public void onSuccessResult(String result, int flag) {
        super.onSuccessResult(result, flag);
        Log.v(TAG, "返回数据>>>>>>" + result);
        switch (flag) {
            case 1:
                CategoryResult cfr = CategoryResult.parseToT(result, CategoryResult.class);
                if (MyConstans.objectNotNull(cfr)) {
                    // cateList takes the returned data when code is 0, but it is cached and the
                    // pages rebuilt only when that data is non-empty.
                    if (cfr.getCode() == 0) {
                        cateList = cfr.getData();
                        if (MyConstans.listNotNull(cateList) && cateList.size() > 0) {
                            MyApplication.getInstance().saveObject(cateList, tittle);
                            initPage();
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_ib_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The popup is dismissed before super.onDestroy so it is not left attached to a finishing
        // window.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }


    @SuppressLint("NewApi")
    private void initPage() {

        // An offscreen limit equal to the tab count keeps every page's fragment alive while
        // swiping.
        pager.setOffscreenPageLimit(cateList.size());
        LinkedList<Fragment> fragments = new LinkedList<Fragment>();
        Log.v(TAG, "分类列表长度》》》》" + cateList.size());
        for (int i = 0; i < cateList.size(); i++) {
            // Position 1 gets a tag fragment and every other position a list fragment, each with
            // the 1-based index i + 1; three categories give list 1, tag 2, list 3.
            if (i==1) {
                EnterpriseTagFragment enterpriseTagFragment = new EnterpriseTagFragment(cateList.get(i), i + 1);
                fragments.add(enterpriseTagFragment);
            }else{
                EnterpriseListFragment cf = new EnterpriseListFragment(
                        cateList.get(i), i + 1);
                fragments.add(cf);
            }
        }


        // Titles come from cateList and pages from fragments, so both must keep the same order and
        // length.
        tabAdapter = new OtherPagerSlidingTabAdapter(
                this, getSupportFragmentManager(), cateList,
                fragments);
        pager.setAdapter(tabAdapter);

        indicator.setIndicatorHeight(3);
        indicator.setTabPaddingLeftRight(18);
        indicator.setIndicatorColor(Color.parseColor("#009ee8"));
        indicator
                .setUnderlineColorResource(android.R.color.transparent);

        indicator.setTextSize(15);
        indicator.setSelectTextColor(Color.parseColor("#009ee8"));
        indicator.setShouldExpand(true);
        indicator.setSildingLayout(swipeBackLayout);

        indicator.setViewPager(pager);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The support library packs a fragment's index plus 1 into the upper 16 bits of the
        // request code. For 0x00020005, index is 2, then 1, and the fragment gets code 5; the
        // fragment is taken from mFragmentForResult, not looked up by index.
        int index = requestCode >> 16;
        if (index != 0) {
            index--;
            if (mFragmentForResult != null) {
                mFragmentForResult.onActivityResult(requestCode & 0xffff,
                        resultCode, data);
            }
        }

        android.util.Log.v(TAG, "onActivityResult...." + requestCode);

        // A search result sets search mode, takes the text from the "search" extra and rebuilds
        // the tabs.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            isTabSearch = true;
            searchContent = data.getStringExtra("search");
            initCateList();
            initPage();
        }

        // A scan result's "Code" extra is passed on as SCAN_RESULT.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            String code = data.getStringExtra("Code");
            Intent intent = new Intent(this, ScanBookInfoResultActivity.class);
            intent.putExtra("SCAN_RESULT", code);
            startActivity(intent);
        }

    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
                                          int requestCode) {
        // The fragment is recorded before super so a later result can be routed back to it.
        this.mFragmentForResult = fragment;
        android.util.Log.v(TAG, "startActivityFromFragment");
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void slidingSet(int position) {
    }
}
