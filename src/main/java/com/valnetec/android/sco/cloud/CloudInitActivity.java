/*
 * Hosts a contacts screen built on a TabHost with two tabs, whose tags are the localized list and
 * group titles. Each tab swaps its own fragment into the cloudtabcontents frame. Selecting a tab
 * runs OnTabChangedListener, which loads the fragment through InitWebViews and then recolors every
 * tab indicator through updateTab. The title bar's extra button is hidden on the list tab and
 * shown as the add-group button on the group tab, and onClickSetting opens AddGroupHeadActivity.
 */
package com.valnetec.android.sco.cloud;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.FrescoUtils;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class CloudInitActivity extends FragmentActivity {
    String Tag= "CloudInitActivity";
    Button  record;
    FrameLayout person;
    /**
     * This field is static, so it holds the host of the most recently created instance, and the
     * listener reads it rather than keeping a reference of its own.
     */
    private static TabHost tbProductHost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up before setContentView so that any Fresco views in this screen or its
        // fragments find it initialized.
        FrescoUtils.initFresoc(this);
        setContentView(R.layout.activity_cloud_init);
        View title = findViewById(R.id.cloudtitlebars);
        record = (Button) title.findViewById(R.id.setting);
        TextView krecord = (TextView) title.findViewById(R.id.title);
        record.setVisibility(View.VISIBLE);
        krecord.setText(getResources().getString(R.string.main_drawer_item_mail_list));
        record.setText(getResources().getString(R.string.add_group));
        tbProductHost = (TabHost) findViewById(R.id.cloud_tabhost);
        person= (FrameLayout) findViewById(R.id.cloudtabcontents);
        // setup() must run before tabs are added to a TabHost obtained with findViewById.
        tbProductHost.setup();
        // Builds the two tabs from the tab_title layout. Each tab's title string is also its tag,
        // and InitWebViews compares against that tag to pick the fragment.
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.tab_title, null);
            TextView tView = (TextView) view.findViewById(R.id.title_tabs_tabHost);
            ImageView view1=(ImageView)view.findViewById(R.id.image_tab);
            View bar=view.findViewById(R.id.bar);
            switch (i) {
                case 0:
                    tView.setText(getResources().getString(R.string.add_friend_List));
                    tbProductHost.addTab(tbProductHost.newTabSpec(getResources().getString(R.string.add_friend_List)).setIndicator(view).setContent(android.R.id.tabcontent));
                    break;
                case 1:
                    tView.setText(getResources().getString(R.string.add_friend_group));
                    tbProductHost.addTab(tbProductHost.newTabSpec(getResources().getString(R.string.add_friend_group)).setIndicator(view).setContent(android.R.id.tabcontent));
                    break;
            }
            // Running updateTab after each addTab colors the indicators as they appear. The
            // listener is attached on the first pass, after the first tab has already been made
            // current, so it has not fired yet.
            updateTab(tbProductHost);
            tbProductHost.setOnTabChangedListener(new CloudInitActivity.OnTabChangedListener());
        }
        // TabHost ignores a request to select the tab that is already current. Switching to tab 1
        // and then back to tab 0 is what makes the listener run and load the first tab's fragment.
        for (int i = 0; i < 2; i++) {
            tbProductHost.setCurrentTab(i);

        }

        tbProductHost.setCurrentTab(0);

    }

    /**
     * Colors each indicator by whether it is the current tab. The selected tab gets the theme
     * color on its bar, text and icon, and the others get a transparent bar and the back-button
     * color. Every tab shows the same icon; only its color changes.
     */
    private void updateTab(TabHost tabHost) {
        Log.v(Tag,tabHost.getCurrentTab() + "=currentTab===========CurrentTab:" + tabHost.getTabWidget().getChildCount());
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) view.findViewById(R.id.title_tabs_tabHost);
            ImageView imageView=(ImageView)view.findViewById(R.id.image_tab);
            View bar=view.findViewById(R.id.bar);

            if (tabHost.getCurrentTab() == i) {//选中
                bar.setBackgroundColor(getResources().getColor(R.color.common_back_ground));
                tv.setTextColor(getResources().getColorStateList(R.color.common_back_ground));
                imageView.setImageDrawable(new IconicsDrawable(this).icon(CableMaterial.Icon.icon_kaoqin).colorRes(R.color.common_back_ground).sizeDp(20));

            } else {//不选中
                bar.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(getResources().getColorStateList(R.color.back_button_color));
                imageView.setImageDrawable(new IconicsDrawable(this).icon(CableMaterial.Icon.icon_kaoqin).colorRes(R.color.back_button_color).sizeDp(20));
            }

        }
    }

    class OnTabChangedListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            // The tab is already current when this runs, so this call returns without firing the
            // listener again.
            tbProductHost.setCurrentTabByTag(tabId);
            InitWebViews(tabId);
            updateTab(tbProductHost);
            Log.v(Tag,"========curreny after: " + tbProductHost.getCurrentTabTag());
        }
    }
    /**
     * Replaces whatever fragment is in cloudtabcontents with a new one for the chosen tab, using
     * the platform fragment manager rather than the support one. A tag matching neither title
     * changes nothing.
     */
    public void InitWebViews(String tabId) {
        Log.v(Tag, "========curreny tabId: " + tabId);
        if (tabId.equals(getResources().getString(R.string.add_friend_List))) {
            record.setVisibility(View.INVISIBLE);
            TabItemFragment frag = new TabItemFragment();
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.replace(R.id.cloudtabcontents, frag);
            transaction.commit();
        } else if (tabId.equals(getResources().getString(R.string.add_friend_group))) {
            record.setText(getResources().getString(R.string.add_group));
            record.setVisibility(View.VISIBLE);
            TabGroupFragment frag =new TabGroupFragment();
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.replace(R.id.cloudtabcontents, frag);
            transaction.commit();

        }

    }
    public void onClickReturn(View view){
        finish();

    }
    public void onClickSetting(View view) {
        startActivity(new Intent(this, AddGroupHeadActivity.class));
    }


}
