/*
 * Walks the app's screens one after another under Robolectric. It starts from the launch intent,
 * builds each activity through its lifecycle, and prints the text a user could see in its window.
 * It then follows the activity that screen started next. The printer walks the view tree depth
 * first and drops any subtree whose root is hidden.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): launches the manifest's launcher activity in Robolectric, the app's host
 * here, as Android would, and prints what each screen that opens shows.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The chain ends once a screen starts no further activity, because getNextStartedActivity
        // then returns null.
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and makes the window visible, so views are laid
            // out before printing.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            // Takes only the first queued started intent, so each screen contributes at most one
            // next screen.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void print(View view) {
        // A gone or invisible view ends the descent, so none of its children are printed either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text is skipped, and getGlobalVisibleRect returns false for views with no
        // on-screen area, which drops them too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
