/*
 * Runs the app from its launcher intent under Robolectric while a shop server is serving. It
 * builds the screen the launch leads to, prints that screen's visible texts, and saves a 1080 by
 * 1920 screenshot. Native graphics mode lets draw produce real pixels for the PNG.
 */
package at.valvanix.amliebstenimmer.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import at.valvanix.amliebstenimmer.ShopTest;
import at.valvanix.amliebstenimmer.stubs.ShopBackendStub;

/**
 * Runs the app from its launcher in Robolectric with the shop stand-in serving, and prints
 * what the first screen shows (README: "Run the app"); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        // try-with-resources closes the shop after the run, even when a step throws.
        try (ShopBackendStub shop = ShopTest.shopAt("Magento/2.4 (Community)", "")) {
            Intent next = StartupActivityTest.launch(new Intent(Intent.ACTION_MAIN));
            // The class named in the launch intent is loaded and checked to be an Activity, then
            // built with that intent.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Idling the main looper lets posted work run before the texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("First screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());

            View root = screen.getWindow().getDecorView();
            // Measuring and laying out with exact specs of the bitmap's size makes the drawn view
            // tree fill the 1080 by 1920 bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/app-run.png")) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/app-run.png");
        }
    }

    /**
     * Walks the view tree depth first and skips a hidden view together with its whole subtree. It
     * prints every visible TextView with text, which includes buttons and edit fields because they
     * extend TextView.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
