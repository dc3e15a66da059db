/*
 * Launches whichever activity the manifest marks as the launcher and waits for Glide's background
 * loads to settle. It then prints the title and each visible non-empty text in the view tree,
 * depth first. On amd64 hosts the runner turns on Robolectric's native graphics, so the decor view
 * can be drawn into a bitmap and saved as target/screen.png.
 */
package com.example.android.softkeyboard;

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
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, under Robolectric (the app's host here), and prints what the
 * screen shows; it writes target/screen.png where Robolectric's native graphics load (x86_64). It
 * asserts nothing and is not one of the tests: run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {
    /**
     * Checked once when the class loads; the runner's static block and start read the same value.
     */
    private static final boolean NATIVE_GRAPHICS = System.getProperty("os.arch").equals("amd64");

    public static class Runner extends RobolectricTestRunner {
        static {
            // Set in a static initializer so that the property is already in place when the runner
            // is constructed.
            if (NATIVE_GRAPHICS)
                System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is found by name from the launch intent, so the entry screen follows the
        // manifest.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of 50 ms, about one second, with the main looper drained after each one.
        for (int i = 0; i < 20; i++) { // Glide loads the images on its own threads
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        print(root);
        if (NATIVE_GRAPHICS) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png");
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
