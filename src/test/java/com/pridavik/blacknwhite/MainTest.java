package com.pridavik.blacknwhite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.pridavik.blacknwhite.common.MediaHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest
{
    @Test
    public void startShowsButtonsAndPlaysMusic()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertNotNull(main.findViewById(R.id.btn_start));
        assertNotNull(main.findViewById(R.id.btn_howplay));
        assertNotNull(main.findViewById(R.id.ib_ranking));
        MediaPlayer player = ReflectionHelpers.getStaticField(MediaHandler.class, "mediaPlayer");
        assertTrue(player.isPlaying());
    }
}
