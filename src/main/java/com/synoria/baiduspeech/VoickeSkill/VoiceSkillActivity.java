/*
 * Builds a screen with a horizontal tab strip above a ViewPager of three inflated page views, and
 * keeps the two in step both ways. A tab click moves the pager through onItemClick, and a swipe
 * updates the tab highlight through the pager's page listener. Tab position i and page i must
 * refer to the same section, so the order of tabStringList must match the order in which views are
 * added to viewPagerList.
 */
package com.synoria.baiduspeech.VoickeSkill;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synoria.chat.adapters.MyViewPagerAdapter;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.FragmentAdapter;
import com.synoria.map.adapters.SearchTabAdapter;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceSkillActivity extends BaseActivity implements SearchTabAdapter.OnItemClickTabListener {
    /**
     * The order of these three ids sets tab positions 0, 1 and 2, matching the order of the pages
     * added below.
     */
    private int[] tabStringList = new int[]{R.string.changyong,R.string.soudidian,R.string.guihuadaohang};
    private SearchTabAdapter tabAdapter;
    private RecyclerView rvTab;
    private ViewPager viewPager;
    private FragmentAdapter mFragmentAdapter;
    private View scrollView_changyong;
    private View scrollView_soudidian;
    private View scrollView_guihuadaohang;
    private List<View> viewPagerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_voice_skill);

        TextView topBarTitle = findViewById(R.id.top_bar_title);
        if(topBarTitle != null) {
            topBarTitle.setText("技能中心");
        }

        rvTab = findViewById(com.synoria.worldlist.R.id.rvTab);
        // A LinearLayoutManager defaults to vertical, so its orientation is switched to lay the
        // tabs out in one row.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvTab.setLayoutManager(horizontalLayoutManager);
        tabAdapter = new SearchTabAdapter(this, this, null);
        // The screen width is split into three equal tab widths, one per entry in tabStringList;
        // for example, 1080 px gives 360 px each. When the width is 0 or less, the adapter keeps
        // its own sizing.
        int width = Tools.getScreenWidth(this);
        if (width > 0) {
            int sameWidth = width / 3;
            tabAdapter.setSameWidth(true, sameWidth);
        }
        tabAdapter.setDatas(tabStringList);
        rvTab.setAdapter(tabAdapter);

        viewPager = findViewById(com.synoria.worldlist.R.id.viewPager);

        LayoutInflater mLi = getLayoutInflater();
        // Inflating with a null parent means any layout params on each layout's root are not
        // applied until the ViewPager adapter attaches the view.
        scrollView_changyong = mLi.inflate(com.synoria.worldlist.R.layout.view_changyong, null, false);
        scrollView_soudidian = mLi.inflate(com.synoria.worldlist.R.layout.view_soudidian, null, false);
        scrollView_guihuadaohang = mLi.inflate(com.synoria.worldlist.R.layout.view_guihuadaohang, null, false);
        // The order of these adds is the page index that onItemClick and onPageSelected rely on.
        viewPagerList.add(scrollView_changyong);
        viewPagerList.add(scrollView_soudidian);
        viewPagerList.add(scrollView_guihuadaohang);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // After a swipe the highlighted tab follows the page now shown.
                tabAdapter.setCurrSelectPos(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // Assumes the clicked tab position is 0 to 2, the same index as its page.
        viewPager.setCurrentItem(position);
    }
}
