/*
 * Hosts the app's four main tabs: a tab bar bound to a view pager whose pages are the home,
 * explore, find and mine fragments, built once in initView. On creation, an ad check runs if the
 * launching intent carries show_ad and the stored homepage-ad preference is on (it defaults to
 * true). If that check answers show, it opens TransparentActivity marked as coming from here. Back
 * presses are intercepted so the screen finishes only on a second press within two seconds.
 */
package com.welbeno.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welbeno.browser.R;
import com.welbeno.browser.adapter.MainFragmentAdapter;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.fragment.ExploreFragment;
import com.welbeno.browser.fragment.FindFragment;
import com.welbeno.browser.fragment.HomeFragment;
import com.welbeno.browser.fragment.MineFragment;
import com.welbeno.browser.utils.CheckIsShowAdUtils;
import com.jpeng.jptabbar.JPTabBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity====";
    private JPTabBar mTabBar;
    private ViewPager mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at zero,
     * so the first press always passes the two-second check.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        // Any exception from reading the extra, the preference or running the ad check is caught,
        // so the tabs built by initView stay usable.
        try {
            boolean isShowAd = getIntent().getBooleanExtra("show_ad", false);
            boolean showHomepage = SPUtils.getInstance().getBoolean("is_show_advertisement_homepage", true);
            // SplashActivity sets show_ad to true when it opens this screen; without the extra the
            // default false skips the ad check.
            if (isShowAd && showHomepage) {
                CheckIsShowAdUtils.getInstance().check(new CheckIsShowAdUtils.OnCheckListener() {
                    @Override
                    public void show() {
                        Intent intent = new Intent();
                        // TransparentActivity reads this flag and goes straight to the regular
                        // interstitial instead of its random video choice.
                        intent.putExtra("from_main_activity", true);
                        intent.setClass(activity, TransparentActivity.class);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void hide() {

                    }
                });
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void initView() {
        mTabBar = findViewById(R.id.tab_bar);
        mViewPager = findViewById(R.id.view_pager);

        // Titles and icon pairs must stay in the same order as the fragments added below, because
        // the tab bar pairs each tab index with the pager page of the same index.
        mTabBar.setTitles(R.string.tab_home, R.string.tab_explore, R.string.tab_collect, R.string.tab_mine)
                .setNormalIcons(R.mipmap.svg_tab_bar_main, R.mipmap.svg_tab_bar_explore, R.mipmap.svg_tab_bar_collect, R.mipmap.svg_tab_bar_mine)
                .setSelectedIcons(R.mipmap.svg_tab_bar_main_hl, R.mipmap.svg_tab_bar_explore_hl, R.mipmap.svg_tab_bar_collect_hl, R.mipmap.svg_tab_bar_mine_hl)
                .generate();

        HomeFragment homeFragment = new HomeFragment();
        ExploreFragment exploreFragment = new ExploreFragment();
        FindFragment findFragment = new FindFragment();
        MineFragment mineFragment = new MineFragment();

        mFragmentList.add(homeFragment);
        mFragmentList.add(exploreFragment);
        mFragmentList.add(findFragment);
        mFragmentList.add(mineFragment);
        mViewPager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager(),
                mFragmentList));
        // A limit of 4 with four pages keeps every fragment alive, so switching tabs never
        // rebuilds one.
        mViewPager.setOffscreenPageLimit(4);
        mTabBar.setContainer(mViewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10,000 ms and 11,500 ms are 1,500 apart, not over 2000, so the
            // second finishes; a press at 12,500 after one at 10,000 only shows the toast again
            // and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShort("再按一次退出" + StringUtils.getString(R.string.app_name));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
