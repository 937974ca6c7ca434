/*
 * Drives the app from the command line as a single Robolectric test. Steps from the steps property
 * are applied one by one, and after each one the screen's texts, any new toast and any open prompt
 * are printed. Two stacks track the open screens and their starting intents, and at the end the
 * top screen is drawn into a PNG.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.wellaren.context.ApplicationContext;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not in the test set: its name matches no Surefire include): the app's MainActivity
 * under Robolectric, with the forum stand-in on the port of the settings' forum URL. Prints each
 * screen's texts and saves target/screenshot.png of the last one.
 *
 *   mvn -B -ntp test -Dtest=RunApp [-Dsteps="Sign in;User name=alice;Password=wonderland;Sign in"]
 *
 * Each step taps the shown text (in a prompt when one shows), or types into the field with that
 * hint; a screen that a tap opens comes on top, and one that finishes hands its result back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends ForumAppTest {
   @Override
   protected int forumPort() {
      // Takes the port of the settings' forum URL rather than a free one.
      return Uri.parse(((ApplicationContext) RuntimeEnvironment.getApplication()).metadataManager.metadata.forumUrl).getPort();
   }

   @Test
   public void run() throws Exception {
      Deque<Activity> screens = new ArrayDeque<>();
      // Kept in step with screens: it holds the intent that started each opened screen, so a
      // finishing screen's result can be sent back under its request.
      Deque<Intent> requests = new ArrayDeque<>();
      screens.push(startMain());
      print(screens.peek());
      int toasts = 0;
      // With no steps, the split gives one empty string, which is skipped, so only the first
      // screen is printed and drawn.
      for (String step : System.getProperty("steps", "").split(";")) {
         if (step.isEmpty()) {
            continue;
         }
         System.out.println("> " + step);
         AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
         if (step.contains("=")) {
            // Splits at the first = only, so the typed value may itself contain =. Typing always
            // goes to the top screen, even while a prompt shows.
            find(screens.peek().getWindow().getDecorView(), step.split("=", 2)[0]).setText(step.split("=", 2)[1]);
            continue;
         }
         tap(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screens.peek().getWindow().getDecorView(), step);
         // At most one started screen is taken from the application's queue per step.
         Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
         if (started != null) {
            requests.push(started);
            screens.push(Robolectric.buildActivity(shadowOf(started).getIntentClass().asSubclass(Activity.class), started).setup().get());
            settle();
         } else if (screens.peek().isFinishing() && screens.size() > 1) {
            Activity finished = screens.pop();
            shadowOf(screens.peek()).receiveResult(requests.pop(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            settle();
         }
         // Only the latest toast's text is printed, even if a step showed several toasts.
         if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
         }
         print(screens.peek());
         dialog = ShadowAlertDialog.getLatestAlertDialog();
         if (dialog != null && dialog.isShowing()) {
            System.out.println("prompt: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
         }
      }
      View root = screens.peek().getWindow().getDecorView();
      // The bitmap is sized from the laid-out root, and native graphics mode makes the draws paint
      // real pixels.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      // The image library loads the avatars on threads of its own, and fades each in from its
      // first draw on.
      Thread.sleep(500);
      shadowOf(Looper.getMainLooper()).idle();
      root.draw(new Canvas(bitmap));
      // The first draw starts each avatar's fade, advancing the clock finishes it, and the second
      // draw paints the final look over the same bitmap.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      root.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot: target/screenshot.png");
   }

   private static void print(Activity activity) {
      System.out.println("=== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity.getWindow().getDecorView())));
   }
}
