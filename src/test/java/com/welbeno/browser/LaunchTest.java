/*
 * Follows the cold start. SplashActivity, once granted its permissions, starts MainActivity and
 * finishes. MainActivity then opens TransparentActivity for the homepage ad, and it finishes once
 * the ad request answers. The main screen holds four pager pages switched by the tab bar, and the
 * back key must be pressed twice to leave.
 */
package com.welbeno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welbeno.browser.activity.MainActivity;
import com.welbeno.browser.activity.SplashActivity;
import com.welbeno.browser.activity.TransparentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchTest extends AppTest {

    /** Splash -> ad check ("no ad") -> MainActivity with four tabs; back twice within 2 s finishes it. */
    @Test
    public void splashLeadsToMainWithFourTabs() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the looper clock 1.1 s so the splash's pending handoff runs before its intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the homepage ad check opens the interstitial host, which the ad stand-in answers with "no ad"
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), ad.getComponent().getClassName());
        TransparentActivity adHost = Robolectric.buildActivity(TransparentActivity.class, ad).setup().get();
        // Idling delivers the ad result, after which the host finishes itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adHost.isFinishing());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns. The second comes with no time passing in between, so it
        // falls inside the 2 s window and finishes the activity.
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
