package com.pridavik.blacknwhite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridavik.blacknwhite.common.MediaHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Sets the host up as a device would be: the music file can be played.
 */
public abstract class AppTest
{
    @Before
    public void setUpMedia()
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void releaseMedia()
    {
        MediaHandler.stop();
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
