/*
 * Shows eight how-to-play pages in a horizontal swipeable pager, with a row of dots under it and a
 * back button that opens Main. onCreate hands num_page to HowToPlayAdapter, which builds one
 * fragment per position, and ties the CircleIndicator3 to the pager so its dots follow the
 * selected page.
 */
package com.pridavik.blacknwhite.howtoplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;

import me.relex.circleindicator.CircleIndicator3;

public class HowToPlay extends AppCompatActivity {
    /**
     * Set to the running instance in onCreate, exposing this activity through a static field.
     */
    public static Context mContext;

    /**
     * The single page count used by the adapter, the indicator dots and the offscreen limit alike.
     */
    private int num_page = 8;
    private ViewPager2 viewpager;
    private CircleIndicator3 mIndicator;
    private FragmentStateAdapter pagerAdapter;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_play);
        mContext = this;

        // init
        viewpager = findViewById(R.id.viewpager);
        iv_back = findViewById(R.id.iv_back);

        // 어댑터 설정
        pagerAdapter = new HowToPlayAdapter(this, num_page);
        viewpager.setAdapter(pagerAdapter);

        // 인디케이터 설정
        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(viewpager);
        // Draws num_page dots with the first one marked, matching start page 0 set below.
        mIndicator.createIndicators(num_page, 0);

        viewpager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewpager.setCurrentItem(0); //시작 지점
        viewpager.setOffscreenPageLimit(num_page); //최대 fragement 로딩 개수
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // When a scroll settles with no pixel offset, the page it rests on is selected
                // again; a drag ending flush on page 3 calls setCurrentItem(3).
                if (positionOffsetPixels == 0) {
                    viewpager.setCurrentItem(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // position stays within 0..num_page-1, so the modulo leaves it unchanged; page 2
                // animates dot 2.
                mIndicator.animatePageSelected(position % num_page);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // To main
                Intent intent = new Intent(HowToPlay.this, Main.class);
                startActivity(intent);
                // Finishing after starting Main keeps this screen off the back stack.
                finish();
            }
        });
    }
}
