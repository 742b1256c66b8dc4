package com.pridavik.blacknwhite.howtoplay;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Supplies the how-to-play pages to the pager; each position maps to one fragment class, so the
 * count passed in and the fragment chain must agree.
 */
public class HowToPlayAdapter extends FragmentStateAdapter {
    static final String TAG = "HowToPlayAdapter::";
    public int mCount=0;

    public HowToPlayAdapter(FragmentActivity fa, int count) {

        super(fa);
        mCount = count;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // Any index of 7 or more falls through to the last page, so adding a page needs a new
        // branch here as well as a larger count.
        int index = getRealPosition(position);
        Log.d(TAG, "index="+index);


        if(index == 0) return new HowToPlayFragment1();
        else if(index == 1) return new HowToPlayFragment2();
        else if(index == 2) return new HowToPlayFragment3();
        else if(index == 3) return new HowToPlayFragment4();
        else if(index == 4) return new HowToPlayFragment5();
        else if(index == 5) return new HowToPlayFragment6();
        else if(index == 6) return new HowToPlayFragment7();
        else return new HowToPlayFragment8();
    }

    /**
     * Maps a pager position onto 0..mCount-1, e.g. position 9 with mCount 8 gives 1. A count of
     * zero would throw ArithmeticException here.
     */
    public int getRealPosition(int position) { return position % mCount; }

    @Override
    public int getItemCount() {

        // Positions run 0..mCount-1, so getRealPosition never wraps.
        return mCount;
    }
}
