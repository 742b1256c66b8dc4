/*
 * Keeps one static MediaPlayer for the background music. start builds it lazily from the
 * application context, so the static field never holds an activity, and then starts or resumes it.
 * pause acts only while it plays, and stop releases it and clears the field, so the next start
 * creates a fresh player.
 */
package com.pridavik.blacknwhite.common;

import android.content.Context;
import android.media.MediaPlayer;

import com.pridavik.blacknwhite.R;

/**
 * The background music: one looping player, made on the first start and released by stop.
 */
public class MediaHandler
{
    static MediaPlayer mediaPlayer;

    public static void start(Context context)
    {
        if(mediaPlayer == null)
        {
            mediaPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.bgm);
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.start();
    }

    public static void pause()
    {
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
    }

    public static void stop()
    {
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
