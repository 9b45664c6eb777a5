/*
 * Builds a tabbed screen where a FixedIndicatorView with a coloured bottom bar drives a
 * MyViewPager. After setContentView and view injection, initPage links the two through an
 * IndicatorViewPager. Its adapter receives the tabName labels and a fragment list.
 * startActivityFromFragment records which fragment launched another activity. onActivityResult
 * forwards results whose request code carries a fragment index in its upper 16 bits to that
 * recorded fragment, passing on the low 16 bits as the fragment's own code.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.norvenex.zhongchou.adapter.IndicatorFragmentAdapter;
import com.norvenex.zhongchou.utils.Constants;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CategoryScoreListActivity extends BaseActivity {

    /**
     * Written in startActivityFromFragment and read in onActivityResult. It holds only the latest
     * launching fragment, so each new launch replaces the previous one.
     */
    private Fragment mFragmentForResult;
    /**
     * Labels in display order. Their count also bounds the loop in initPage.
     */
    public static final String[] tabName = new String[]
    { "全部", "已答题", "已收藏" };
    @ViewInject(R.id.category_score_viewPager)
    private MyViewPager pager;
    @ViewInject(R.id.category_score_indicator)
    private FixedIndicatorView indicator;
    @ViewInject(R.id.topbar_title)
    TextView topTittle;
    private IndicatorViewPager indicatorViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_socre_pager);
        // Fills the @ViewInject fields from the layout just set. topTittle, pager and indicator
        // are null until this runs.
        ViewUtils.inject(this);
        topTittle.setText("积分列表");
        initPage();
    }

    private void initPage() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < tabName.length; i++)
        {
        }

        // Bar in the MyConstans.bgTopBar colour, drawn at the bottom of the tab strip.
        ColorBar csb = new ColorBar(getApplicationContext(),
                MyConstans.bgTopBar,
                2, ScrollBar.Gravity.BOTTOM);
        indicator.setScrollBar(csb);
        // Indicator and pager must be linked before the adapter is set on the IndicatorViewPager.
        indicatorViewPager = new IndicatorViewPager(indicator, pager);
        indicatorViewPager.setAdapter(new IndicatorFragmentAdapter(
                getSupportFragmentManager(), this, tabName, fragments));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The support library tags a fragment's request as ((fragment index + 1) << 16) | code.
        // For example, 0x10005 gives index 1, which is decremented to 0, and the fragment receives
        // code 5. A plain activity request has index 0 and skips forwarding.
        int index = requestCode >> 16;
        if (index != 0)
        {
            index--;

            // With no recorded fragment, control falls through to the resultCode switch below.
            if (mFragmentForResult != null)
            {
                mFragmentForResult.onActivityResult(requestCode & 0xffff,
                        resultCode, data);
                return;
            }
        }
        switch (resultCode)
        {
            case Constants.CATEGORY_RESULT_CODE:
                break;
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
            int requestCode) {
        // Stored before delegating, so the later result can be routed back to this fragment.
        mFragmentForResult = fragment;
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

}
