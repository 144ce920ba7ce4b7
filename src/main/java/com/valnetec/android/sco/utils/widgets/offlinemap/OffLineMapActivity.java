/*
 * Hosts two offline-map pages, a download manager and a city list, in a ViewPager with two tab
 * labels above it. Clicking a label jumps to its page. The adapter also acts as the page-change
 * listener and restyles both labels whenever a page is selected. After recreation, onCreate swaps
 * the restored fragment instances into the fragments array, so the adapter returns the ones the
 * FragmentManager already holds.
 */
package com.valnetec.android.sco.utils.widgets.offlinemap;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valnetec.android.sco.R;

/**
 * 离线地图主题Activity
 */
public class OffLineMapActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager mViewPager;

    private TextView leftText;

    private TextView rightText;

    /**
     * 包含的Fragment
     */
    public final Fragment[] fragments = new Fragment[] {new OfflineMapDownloadManagerFragment(), new CityListFragment()};

    private MyPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        if (savedInstanceState != null) {
            for (int i = 0; i < fragments.length; i++) {
                // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
                // id>:<position>, so this lookup finds the instances restored from saved state.
                Fragment restored = getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.view_pager + ":" + i);
                if (restored != null) {
                    fragments[i] = restored;
                }
            }
        }

        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The adapter doubles as the page listener, so the tab styling follows swipes as well as
        // label clicks.
        mViewPager.setOnPageChangeListener(mAdapter);

        findViewById(R.id.title_btn_left).setOnClickListener(this);
        leftText = (TextView)findViewById(R.id.left_tag);
        leftText.setOnClickListener(this);
        rightText = (TextView)findViewById(R.id.right_tag);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                onBackPressed();
                break;
            case R.id.left_tag:
                mViewPager.setCurrentItem(0);

                break;
            case R.id.right_tag:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Returns the shared array instance. FragmentPagerAdapter calls this only when no
            // fragment with the page's tag is attached yet.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("TAG", "onPageSelected position = " + position);
            // Position 0 gives the left label the pressed background and white text, and the right
            // label the normal background and black text. Any other position reverses this and
            // highlights the right label.
            if (position == 0) {
                leftText.setBackgroundResource(R.drawable.mine_offlinearrow_tab1_pressed);
                leftText.setTextColor(Color.WHITE);
                rightText.setBackgroundResource(R.drawable.mine_offlinearrow_tab2_normal);
                rightText.setTextColor(Color.BLACK);
            } else {
                leftText.setBackgroundResource(R.drawable.mine_offlinearrow_tab1_normal);
                leftText.setTextColor(Color.BLACK);
                rightText.setBackgroundResource(R.drawable.mine_offlinearrow_tab2_pressed);
                rightText.setTextColor(Color.WHITE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("TAG", "onPageScrollStateChanged, state " + state);

        }
    }
}
