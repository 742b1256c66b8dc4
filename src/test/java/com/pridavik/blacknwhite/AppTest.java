package com.pridavik.blacknwhite;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.pridavik.blacknwhite.common.MediaHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * Sets the host up as a device would be: the music file can be played.
 */
public abstract class AppTest
{
    @Before
    public void setUpMedia()
    {
        // Every source reports a length of 600000 ms and no preparation delay, so
        // MediaPlayer.create succeeds under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void releaseMedia()
    {
        // The player sits in a static field, so it is released after each test to keep it out of
        // the next one.
        MediaHandler.stop();
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work done on other threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Stops after at most 200 rounds of 25 ms, about five seconds, and then the assertion
        // fails.
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(25);
            // Idling after each sleep runs whatever background threads have posted to the main
            // looper.
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds the activity that the given one has just started, after checking its class.
     */
    public static <T extends Activity> T started(Activity from, Class<T> type)
    {
        // getNextStartedActivity consumes the intent, so each start can be checked only once.
        return Robolectric.buildActivity(type, assertStarted(from, type)).setup().get();
    }

    /**
     * The intent of the activity that the given one has just started, after checking its class.
     */
    public static Intent assertStarted(Activity from, Class<? extends Activity> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Presses back and answers the alert that it opens with the given button.
     */
    public static void answerBack(Activity activity, int button)
    {
        activity.onBackPressed();
        // The latest alert is taken to be the one that back has just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Clicks through the dialogs from Main's start button, one view id a dialog.
     */
    public static Main startMenu(int... buttons)
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        for(int button : buttons)
        {
            // Each id is looked up in the newest dialog, so ids must follow the order in which the
            // dialogs open.
            latestDialog().findViewById(button).performClick();
        }
        return main;
    }

    public static Dialog latestDialog()
    {
        return ShadowDialog.getLatestDialog();
    }

    public static int imageOf(Dialog dialog, int id)
    {
        return imageOf(dialog.findViewById(id));
    }

    /** The drawable resource that the image view shows. */
    public static int imageOf(ImageView view)
    {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
