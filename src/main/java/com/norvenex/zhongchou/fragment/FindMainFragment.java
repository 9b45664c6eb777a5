/*
 * Hosts a three-page swipe view in a child fragment manager and keeps a row of three tab buttons
 * and three action areas in step with the page shown. The pager adapter creates the neighbor,
 * dynamic and shuaba pages and stores them in fields. A swipe or a tab tap restyles the buttons
 * and shows exactly one of the "more", write and shua areas. The write areas open
 * WriteWordActivity for a result, which is passed on to the dynamic page, and "more" toggles a
 * popup whose options set filter values on the neighbor page.
 */
package com.norvenex.zhongchou.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telrodex.util.CommonUtil;
import com.norvenex.zhongchou.MainActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WriteWordActivity;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyViewPager;

/**
 * Page order is fixed at neighbor (0), dynamic (1), shuaba (2); the adapter, the page listener,
 * the tab handlers and the tag lookups all assume this order.
 */
@SuppressLint("ResourceAsColor")
public class FindMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Tab indices that match the pager positions of the three pages.
     */
    public static final int FRAGMENT_NEIBER_TAG = 0x00;
    public static final int FRAGMENT_DYNAMIC_TAG = 0x01;
    public static final int FRAGMENT_SHUABA_TAG = 0x02;

    View parentView;
    FrameLayout container;
    Button btn_neiber;
    Button btn_info;
    Button btn_shua;
    LinearLayout write;

    /**
     * Host activity, stored in onAttach and used as the context for the write-screen intents.
     */
    MainActivity mActivity;
    LinearLayout shua;

    /**
     * Page instances are assigned inside the adapter's getItem, so they stay null until the pager
     * first asks for each page.
     */
    private NeiberFragment mNeiberFragment;

    private DynamicFragment mInfoFragment;

    private ShuabaFragment mShuaFragment;
    MyViewPager mViewPager;
    LinearLayout more;
    private int distancePopupTop;
    private int screenWidth;
    /**
     * Built in initPopup on first resume; the "more" handler both rebinds listeners on its option
     * view and toggles it.
     */
    private PopupWindow mPopupWindow;
    private View optionView;
    private MyPagerAdapter adapter;
    /**
     * Assigned in onCreate, before onCreateView builds the adapter from it.
     */
    private FragmentManager manager = null;

    public FindMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager holds the pager pages, so the tag lookup in onClick must use this same
        // manager.
        manager = getChildFragmentManager();
        screenWidth = CommonUtil.getScreenWidth(getActivity());
        distancePopupTop = DensityUtil.dip2px(getActivity(), 46);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_find, container, false);
        // initView must run first: initPager and the listener calls below use the views it looks
        // up, and would hit null fields otherwise.
        initView();
        initPager();
        btn_neiber.setOnClickListener(this);
        btn_info.setOnClickListener(this);
        btn_shua.setOnClickListener(this);
        write.setOnClickListener(this);
        shua.setOnClickListener(this);

        more.setOnClickListener(this);

        return parentView;
    }

    private void initView() {
        container = (FrameLayout) parentView.findViewById(R.id.fragment_find_container);
        btn_neiber = (Button) parentView.findViewById(R.id.fragment_find_ib_niber);
        btn_info = (Button) parentView.findViewById(R.id.fragment_find_ib_find);
        btn_shua = (Button) parentView.findViewById(R.id.fragment_find_ib_shua);
        write = (LinearLayout) parentView.findViewById(R.id.fragment_find_writelayout);
        shua = (LinearLayout) parentView.findViewById(R.id.fragment_find_writeshualayout);
        more = (LinearLayout) parentView.findViewById(R.id.fragment_find_more);
        // The view id of this pager is part of the fragment tags that onClick and onActivityResult
        // search for.
        mViewPager = (MyViewPager) parentView.findViewById(R.id.fragment_find_pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The popup and its option view are built on the first resume and kept afterwards, so the
        // "more" handler binds its listeners to whichever option view is current. A tap on "more"
        // before the first resume would find no popup.
        if (mPopupWindow == null) {
            initPopup();
        }
    }

    /**
     * 初始化弹出窗体
     */
    private void initPopup() {
        // Inflated with a null parent, so the popup's size comes only from the WRAP_CONTENT values
        // passed to the PopupWindow.
        optionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_find_more_option, null);
        mPopupWindow = new PopupWindow(optionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets an outside-touchable PopupWindow close on an outside
        // touch or the back key on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // A focusable popup takes key input, so the back key dismisses it rather than going to the
        // activity.
        mPopupWindow.setFocusable(true);
    }

    private void initPager() {
        // The adapter uses the child manager, so each page is added under a tag
        // "android:switcher:<pager id>:<position>" in that manager.
        adapter = new MyPagerAdapter(manager);
        mViewPager.setAdapter(adapter);
        // A limit of 3 with only 3 pages keeps every page alive once created, which is why the tag
        // lookups for positions 0 and 1 can find their fragments while another page is shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPrepareNumber(3);
        mViewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {

                // Each case follows one pattern: the selected tab gets its focus drawable and
                // #009ee8 text, the other two get the normal drawable and white text. Page 0 shows
                // "more", page 1 shows write, page 2 shows shua, and the other two areas are
                // hidden.
                switch (index) {
                    case 0:
                        btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_focus);
                        btn_neiber.setTextColor(Color.parseColor("#009ee8"));
                        btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
                        btn_info.setTextColor(Color.parseColor("#ffffff"));
                        btn_shua.setBackgroundResource(R.drawable.fragment_find_find_normal);
                        btn_shua.setTextColor(Color.parseColor("#ffffff"));
                        write.setVisibility(View.GONE);
                        shua.setVisibility(View.GONE);
                        more.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
                        btn_neiber.setTextColor(Color.parseColor("#ffffff"));
                        btn_info.setBackgroundResource(R.drawable.fragment_find_find_focus);
                        btn_info.setTextColor(Color.parseColor("#009ee8"));
                        btn_shua.setBackgroundResource(R.drawable.fragment_find_find_normal);
                        btn_shua.setTextColor(Color.parseColor("#ffffff"));
                        write.setVisibility(View.VISIBLE);
                        shua.setVisibility(View.GONE);
                        more.setVisibility(View.GONE);
                        break;
                    case 2:
                        btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
                        btn_neiber.setTextColor(Color.parseColor("#ffffff"));

                        btn_shua.setBackgroundResource(R.drawable.fragment_find_find_focus);
                        btn_shua.setTextColor(Color.parseColor("#009ee8"));
                        btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
                        btn_info.setTextColor(Color.parseColor("#ffffff"));
                        write.setVisibility(View.GONE);
                        shua.setVisibility(View.VISIBLE);
                        more.setVisibility(View.GONE);
                        break;
                    // Indices outside 0..2 leave the buttons and areas unchanged.
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void hideFragments(final FragmentTransaction transaction) {
        if (mInfoFragment != null) {
            transaction.hide(mInfoFragment);
        }
        if (mShuaFragment != null) {
            transaction.hide(mShuaFragment);
        }

        if (mNeiberFragment != null) {
            transaction.hide(mNeiberFragment);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case FRAGMENT_NEIBER_TAG:
                // 当点击了附近tab时，改变控件的图片和文字颜色
                if (mNeiberFragment == null) {
                    // 如果mNeiberFragment为空，则创建一个并
                    // 添加到界面上
                    mNeiberFragment = new NeiberFragment();
                    transaction.add(R.id.fragment_find_container, mNeiberFragment);
                } else {
                    // 如果mNeiberFragment不为空，则直接将它显示出来
                    transaction.show(mNeiberFragment);
                }
                write.setVisibility(View.GONE);
                shua.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
                btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_focus);
                btn_neiber.setTextColor(Color.parseColor("#009ee8"));
                btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_info.setTextColor(Color.parseColor("#ffffff"));
                btn_shua.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_shua.setTextColor(Color.parseColor("#ffffff"));
                break;
            case FRAGMENT_DYNAMIC_TAG:
                // 当点击了动态tab时，改变控件的图片和文字颜色
                if (mInfoFragment == null) {
                    // 如果mInfoFragment为空，则创建一个并添加到界面上
                    mInfoFragment = new DynamicFragment();
                    transaction.add(R.id.fragment_find_container, mInfoFragment);
                } else {
                    // 如果mInfoFragment不为空，则直接将它显示出来
                    transaction.show(mInfoFragment);
                }
                more.setVisibility(View.GONE);
                shua.setVisibility(View.GONE);
                write.setVisibility(View.VISIBLE);
                btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
                btn_neiber.setTextColor(Color.parseColor("#ffffff"));
                btn_shua.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_shua.setTextColor(Color.parseColor("#ffffff"));
                btn_info.setBackgroundResource(R.drawable.fragment_find_find_focus);
                btn_info.setTextColor(Color.parseColor("#009ee8"));
                break;
            case FRAGMENT_SHUABA_TAG:
                // 当点击了刷吧tab时，改变控件的图片和文字颜色
                if (mShuaFragment == null) {
                    // 如果ShuabaFragment为空，则创建一个并添加到界面上
                    mShuaFragment = new ShuabaFragment();
                    transaction.add(R.id.fragment_find_container, mShuaFragment);
                } else {
                    // 如果ShuabaFragment不为空，则直接将它显示出来
                    transaction.show(mShuaFragment);
                }
                more.setVisibility(View.GONE);
                shua.setVisibility(View.VISIBLE);
                write.setVisibility(View.GONE);
                btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
                btn_neiber.setTextColor(Color.parseColor("#ffffff"));
                btn_shua.setBackgroundResource(R.drawable.fragment_find_find_focus);
                btn_shua.setTextColor(Color.parseColor("#009ee8"));
                btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_info.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // The three tab cases move the pager and apply the same styling as onPageSelected for that
        // index, so the tab row matches the page straight away.
        switch (v.getId()) {
            case R.id.fragment_find_ib_niber:
                // Tapping the neighbor tab selects pager position 0, for example, which shows
                // "more" and hides write and shua.
                mViewPager.setCurrentItem(0);
                btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_focus);
                btn_neiber.setTextColor(Color.parseColor("#009ee8"));
                btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_info.setTextColor(Color.parseColor("#ffffff"));
                btn_shua.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_shua.setTextColor(Color.parseColor("#ffffff"));
                write.setVisibility(View.GONE);
                shua.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
                break;
            case R.id.fragment_find_ib_find:
                mViewPager.setCurrentItem(1);
                btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
                btn_neiber.setTextColor(Color.parseColor("#ffffff"));
                btn_info.setBackgroundResource(R.drawable.fragment_find_find_focus);
                btn_info.setTextColor(Color.parseColor("#009ee8"));
                btn_shua.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_shua.setTextColor(Color.parseColor("#ffffff"));
                write.setVisibility(View.VISIBLE);
                shua.setVisibility(View.GONE);
                more.setVisibility(View.GONE);
                break;
            case R.id.fragment_find_ib_shua:
                mViewPager.setCurrentItem(2);
                btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
                btn_neiber.setTextColor(Color.parseColor("#ffffff"));

                btn_shua.setBackgroundResource(R.drawable.fragment_find_find_focus);
                btn_shua.setTextColor(Color.parseColor("#009ee8"));
                btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
                btn_info.setTextColor(Color.parseColor("#ffffff"));
                write.setVisibility(View.GONE);
                shua.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                break;
            case R.id.fragment_find_writelayout:
                // The write screen opens only when this call returns false; on true nothing else
                // happens here.
                if (!AnimUtils.startActivityLogin(getActivity())) {
                    //des 开启到写话题界面
                    Intent intent = new Intent(mActivity, WriteWordActivity.class);
                    // "come_from" is 0 from the dynamic page's write area and 1 from the shuaba
                    // page's area; both use request code 100.
                    intent.putExtra("come_from", 0);
                    // Started from the fragment, so the result arrives in this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.fragment_find_writeshualayout:
                if (!AnimUtils.startActivityLogin(getActivity())) {
                    //des 开启到写话题界面
                    Intent shuaIntent = new Intent(mActivity, WriteWordActivity.class);
                    shuaIntent.putExtra("come_from", 1);
                    startActivityForResult(shuaIntent, 100);
                }
                break;
            case R.id.fragment_find_more://更多选项
                // Looks up the neighbor page (position 0) by the adapter's tag; the option
                // listeners below capture this reference, so they act on the instance found at the
                // time of this tap.
                final NeiberFragment fragment = (NeiberFragment) manager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":0");
                // Listeners are set again on every tap of "more", replacing the previous ones on
                // the same option view.
                optionView.findViewById(R.id.item_time).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each option writes one value to the neighbor page, then calls setFilter
                        // and closes the popup: item_time sets FILTER_TYPE 1, item_distance sets
                        // FILTER_TYPE 0.
                        fragment.FILTER_TYPE = 1;
                        fragment.setFilter(fragment, getActivity());
                        mPopupWindow.dismiss();
                    }
                });
                optionView.findViewById(R.id.item_distance).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.FILTER_TYPE = 0;
                        fragment.setFilter(fragment, getActivity());
                        mPopupWindow.dismiss();
                    }
                });
                optionView.findViewById(R.id.item_boy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sex options: item_boy sets SEX_TYPE 2, item_girl sets 3, item_all sets
                        // 4. A sex option leaves FILTER_TYPE as it was, and a sort option leaves
                        // SEX_TYPE as it was.
                        fragment.SEX_TYPE = 2;
                        fragment.setFilter(fragment, getActivity());
                        mPopupWindow.dismiss();
                    }
                });
                optionView.findViewById(R.id.item_girl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.SEX_TYPE = 3;
                        fragment.setFilter(fragment, getActivity());
                        mPopupWindow.dismiss();
                    }
                });
                optionView.findViewById(R.id.item_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.SEX_TYPE = 4;
                        fragment.setFilter(fragment, getActivity());
                        mPopupWindow.dismiss();
                    }
                });
                // Toggles the popup: a second tap on "more" closes it if it is still open.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    // Anchored to the window's top-right corner with a horizontal offset of 20
                    // pixels and a vertical offset from Tools.getStatusHeight.
                    mPopupWindow.showAtLocation(mViewPager, Gravity.TOP | Gravity.RIGHT, 20, Tools.getStatusHeight(getActivity()));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("chuifeng", "findmainfragment返回》》》》");
        // Any result carrying data goes to the dynamic page, whatever the request code. Results with
        // null data are dropped.
        if (data != null) {
            // Position 1 is the dynamic page; the lookup relies on the adapter's tag format and on
            // the offscreen limit keeping that page in the manager.
            DynamicFragment datuiFragment = (DynamicFragment) manager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":1");
            datuiFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A FragmentPagerAdapter calls getItem only when no fragment with that position's tag is
     * already in the manager, so after a restore the existing pages are reused and getItem is not
     * called for them.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every call assigns a new NeiberFragment to mNeiberFragment before the switch, then
         * returns the page for the position.
         */
        @Override
        public Fragment getItem(int position) {
            mNeiberFragment = new NeiberFragment();
            BaseListviewFragement ft;
            // Position 1 creates a DynamicFragment and position 2 a ShuabaFragment, each stored in
            // its field. Position 0 and any index beyond 2 return the neighbor page.
            switch (position) {
                case 0:
                    ft = mNeiberFragment;
                    break;

                case 1:
                    mInfoFragment = new DynamicFragment();
                    ft = mInfoFragment;
                    break;
                case 2:
                    mShuaFragment = new ShuabaFragment();
                    ft = mShuaFragment;
                    break;
                default:
                    ft = mNeiberFragment;
                    break;
            }
            return ft;
        }

        @Override
        public int getCount() {
            // Fixed page count; it must match the three cases in getItem and the three tabs.
            return 3;
        }
    }

}
