/*
 * Inflates how_to_play_picture2 as the page HowToPlayAdapter builds for pager position 1; passing
 * false leaves attaching the view to the pager.
 */
package com.pridavik.blacknwhite.howtoplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pridavik.blacknwhite.R;

public class HowToPlayFragment2 extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.how_to_play_picture2, container, false);
    }
}
