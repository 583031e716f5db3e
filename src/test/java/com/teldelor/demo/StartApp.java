/*
 * Launches the app's launcher activity under Robolectric, as Android would start it, renders its
 * window to target/start-screen.png and prints the texts on screen. Before drawing, it hands
 * waitFor from AppTestBase a condition that holds once the screen has no list_view, or that list
 * has at least one row. The window is then measured, laid out and drawn at a fixed 480x800.
 * Finally the view tree is walked to print every visible, non-empty text.
 */
package com.teldelor.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the app as Android starts it, with the backend stand-in as its
 * server. It saves a picture of the first screen to target/start-screen.png and prints its texts.
 * Its name keeps it out of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, so the activity started is whichever
        // one the manifest marks as the launcher. If the manifest has none, the intent is null and
        // the next statement throws a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final View root = activity.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.list_view) == null
                || ((android.widget.ListView) root.findViewById(R.id.list_view)).getCount() > 0);

        // The decor view is sized by hand with EXACTLY specs because draw only paints within the
        // laid-out bounds, which must match the 480x800 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/start-screen.png)");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false for a view hidden itself or under a hidden ancestor, so only visible
        // texts are printed, in depth-first child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
