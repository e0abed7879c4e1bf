package com.tv7.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.tv7.app.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.ChannelApiServer;

/**
 * Starts the app as a phone would, with Robolectric as its host and the API stand-in up: the
 * manifest's application (HeavenApp), Picasso's provider, then the launcher activity HomeActivity.
 * It waits for Home's list, prints what the screen shows and writes it to target/home.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /**
     * The start as the tests use it too.
     */
    public static ActivityController<HomeActivity> launch() throws Exception {
        ChannelApiServer.ensureRunning();
        // On a phone the system creates the manifest's providers; Robolectric leaves that to us.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /**
     * Runs the main looper until the condition holds, while network work goes on in the
     * background.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // The clock moves on as it would on a phone, so delayed work (Picasso's batches) runs.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list of the Home pager's first tab, Recommended.
     */
    public static RecyclerView homeList(HomeActivity home) {
        Fragment pager = home.getSupportFragmentManager().findFragmentById(R.id.fragment_frame_layout);
        Fragment first = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":0");
        return first.requireView().findViewById(R.id.list);
    }

    @Test
    public void start() throws Exception {
        HomeActivity home = launch().get();
        RecyclerView list = homeList(home);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Let Picasso's image loads land before the picture is taken.
        long settle = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settle);
        View screen = home.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("The screen shows:\n");
        describe(screen, out);
        System.out.println(out);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/home.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
