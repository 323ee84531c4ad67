/*
 * Drives the launch path once under Robolectric. It grants the splash its permissions, builds
 * SplashActivity and advances the main looper. It then follows the intent the splash started into
 * MainActivity and waits for the source list to fill from the test server. Finally it prints the
 * recommend and source names and writes a PNG of the decor view. Native graphics mode and the
 * fixed w360dp-h640dp-xhdpi qualifiers make the picture real pixels at a set size.
 */
package com.welbeno.browser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbeno.browser.activity.MainActivity;
import com.welbeno.browser.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (`bash build.sh -Dtest=AppStart`), not a test: starts the app under Robolectric against
 * the stand-in server, lets the splash pass, prints the activity reached and the home tab's texts, and saves the
 * screen as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + TestApp.server().baseUrl());
        // the user agrees to the permissions that the splash asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock 1.1 s so work the splash posted with a delay runs
        // before its started intent is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        RecyclerView sources = main.findViewById(R.id.rv_source);
        // Rows appear only after the HTTP answers reach the main looper. waitFor idles it until
        // the adapter has items, or fails after 10 s.
        waitFor(() -> sources.getAdapter().getItemCount() > 0);
        // Two more seconds of looper time let delayed work finish before the texts are read and
        // the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("activity: " + main.getClass().getSimpleName());
        System.out.println("recommend: " + texts(main.findViewById(R.id.rv_recommend), R.id.tv_title));
        System.out.println("sources: " + texts(sources, R.id.tv_source_name));
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi each dp is 2 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("user.dir") + "/start-screen.png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached child views are read, so rows outside the visible area are missing from
        // the output.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
