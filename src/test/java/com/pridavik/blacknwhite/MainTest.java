/*
 * Robolectric tests of the main screen, each built through full activity setup. They cover the
 * visible buttons and music, the music toggle across pause and resume, the how-to-play pager and
 * its back button, the confirm dialogs before links open, and the two-press rule for exiting.
 * Music state is read straight from MediaHandler's static player, and AppTest's media setup lets
 * that player report playing.
 */
package com.pridavik.blacknwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import androidx.viewpager2.widget.ViewPager2;

import com.pridavik.blacknwhite.common.MediaHandler;
import com.pridavik.blacknwhite.howtoplay.HowToPlay;

import me.relex.circleindicator.CircleIndicator3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest
{
    /**
     * Reads the private static field by its name through reflection, so renaming mediaPlayer
     * breaks these tests at run time, not at compile time.
     */
    static MediaPlayer music()
    {
        return ReflectionHelpers.getStaticField(MediaHandler.class, "mediaPlayer");
    }

    @Test
    public void startShowsButtonsAndPlaysMusic()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertNotNull(main.findViewById(R.id.btn_start));
        assertNotNull(main.findViewById(R.id.btn_howplay));
        assertNotNull(main.findViewById(R.id.ib_ranking));
        // Setup alone starts the music, so the shared player exists and plays without any click.
        assertTrue(music().isPlaying());
    }

    @Test
    public void musicToggleTurnsOffAndOnAndOffStaysOff()
    {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ImageButton ib_music = controller.get().findViewById(R.id.ib_music);

        ib_music.performClick();
        assertFalse(music().isPlaying());
        assertEquals(R.drawable.ic_music_off, imageOf(ib_music));

        // A pause and resume cycle must not restart music that the user turned off, so the off
        // choice has to survive onResume.
        controller.pause().resume();
        assertFalse(music().isPlaying());

        ib_music.performClick();
        assertTrue(music().isPlaying());
        assertEquals(R.drawable.ic_music_on, imageOf(ib_music));
    }

    @Test
    public void howToPlayHasEightPagesDotsFollowAndBackGoesToMain()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btn_howplay).performClick();
        HowToPlay howToPlay = started(main, HowToPlay.class);
        ViewPager2 viewpager = howToPlay.findViewById(R.id.viewpager);
        CircleIndicator3 indicator = howToPlay.findViewById(R.id.indicator);
        // Pages and dots must both be eight, one dot per adapter item.
        assertEquals(8, viewpager.getAdapter().getItemCount());
        assertEquals(8, indicator.getChildCount());

        // Jumping without smooth scroll and then idling lets the page callback reach the
        // indicator, whose private mLastPosition then reads 5.
        viewpager.setCurrentItem(5, false);
        idle();
        assertEquals(5, (int) ReflectionHelpers.getField(indicator, "mLastPosition"));

        howToPlay.findViewById(R.id.iv_back).performClick();
        // Back from how-to-play starts Main as a new activity and finishes itself.
        assertStarted(howToPlay, Main.class);
        assertTrue(howToPlay.isFinishing());
    }

    @Test
    public void channelLinksAskFirstAndYesOpensTheAddress()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        main.findViewById(R.id.ib_kakao).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Only the alert is open so far; peek leaves the started-activity queue as it is for the
        // get below.
        assertNull(shadowOf(main).peekNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The view intent must carry exactly the URL that Main holds in its field.
        assertEquals(main.kakaoUrl, intent.getData().toString());

        main.findViewById(R.id.ib_instagram).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative answer starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backKeyExitsOnlyOnASecondPressWithinTwoSeconds()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        main.onBackPressed();
        assertEquals("한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Backdating the last press by 3000 ms puts it outside the two-second window, so this
        // press again counts as a first press and only toasts.
        main.pressedTime = System.currentTimeMillis() - 3000;
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press follows the previous one within the window, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
