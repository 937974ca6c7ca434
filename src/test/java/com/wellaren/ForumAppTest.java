/*
 * Before each test, loads the forum data into forumData, starts a ForumServer serving it and
 * points module 1 at that server; the server is stopped afterwards. The helpers drive the app like
 * a user would. startMain opens the first screen, and settle waits for background tasks and the
 * results they post. texts, find and tap work by visible text, and refreshTwiceWhileALoadRuns
 * holds the task thread to catch a second refresh mid-load.
 */
package com.wellaren;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guide.pokemon.go.greenmind.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import forum.ForumServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as it runs, against the forum stand-in started on a free port with the data in
 * stubs/forum/forum.properties, which a test may change before or between its steps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumAppTest {
   protected ApplicationContext app;
   protected Properties forumData;
   protected ForumServer forum;

   @Before
   public void startForum() throws Exception {
      this.app = (ApplicationContext) RuntimeEnvironment.getApplication();
      this.forumData = ForumServer.load("stubs/forum/forum.properties");
      this.forum = new ForumServer(this.forumData, forumPort());
      // Overrides the URL that ApplicationContext took from the settings, so the app's calls reach
      // this server. The tests treat module 1 as the settings' forum module.
      this.app.forumService.getModule(1).url = "http://127.0.0.1:" + this.forum.port();
   }

   /** The stand-in's port: 0 takes a free one. */
   protected int forumPort() {
      return 0;
   }

   @After
   public void stopForum() {
      this.forum.stop();
   }

   protected MainActivity startMain() throws InterruptedException {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      settle();
      return activity;
   }

   /** Lets the background tasks started so far finish, and the main thread run what they post. */
   public static void settle() throws InterruptedException {
      // There are three rounds so that tasks started from an earlier task's onPostExecute are also
      // waited for, up to three such steps.
      for (int round = 0; round < 3; round++) {
         boolean[] done = {false};
         // The executor is single-threaded and first in, first out, so this empty task's
         // onPostExecute runs only after every task queued before it has finished and posted.
         new BackgroundTask() {
            protected Object doInBackground() {
               return null;
            }

            protected void onPostExecute(Object result) {
               done[0] = true;
            }
         }.execute();
         for (long waited = 0; !done[0]; waited += 5) {
            // Only the 5 ms sleeps are counted, so polling gives up after about 20 seconds.
            if (waited > 20000) {
               throw new AssertionError("background tasks did not finish");
            }
            Thread.sleep(5);
            // Runs whatever the task thread has posted to the main looper so far.
            shadowOf(getMainLooper()).idle();
         }
         // Advancing the clock one second also runs main-thread work that was posted with a delay.
         shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
      }
   }

   /** The texts that the view shows, in order. */
   public static List<String> texts(View view) {
      List<String> texts = new ArrayList<>();
      if (view.getVisibility() != View.VISIBLE) {
         return texts;
      }
      // Empty texts are skipped, so an empty field contributes neither its text nor its hint.
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         texts.add(((TextView) view).getText().toString());
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
         }
      }
      return texts;
   }

   /** The shown view with this text, or with this hint; null when there is none. */
   public static TextView find(View view, String text) {
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      // Matching on the hint lets steps find empty input fields.
      if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
            || text.equals(String.valueOf(((TextView) view).getHint())))) {
         return (TextView) view;
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         TextView found = find(((ViewGroup) view).getChildAt(i), text);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   /**
    * Taps the refresh item twice while the task thread is held by another task, so that the
    * first refresh's load still runs at the second; returns the fragment's load task after each.
    */
   public static Object[] refreshTwiceWhileALoadRuns(AppCompatActivity activity) throws Exception {
      Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
      // Read by reflection so that the current task objects from the two refreshes can be
      // compared.
      Field loadTask = fragment.getClass().getDeclaredField("loadTask");
      loadTask.setAccessible(true);
      CountDownLatch release = new CountDownLatch(1);
      // Blocks the shared task thread, so the load queued by the first refresh cannot run until
      // release is counted down.
      new BackgroundTask() {
         protected Object doInBackground() {
            try {
               release.await();
            } catch (InterruptedException e) {
               throw new IllegalStateException(e);
            }
            return null;
         }
      }.execute();
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      Object first = loadTask.get(fragment);
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      Object second = loadTask.get(fragment);
      // This must come before settle, because settle's own task queues behind the blocker and
      // would time out.
      release.countDown();
      settle();
      return new Object[] {first, second};
   }

   /** Taps the shown view with this text (its row, where the row takes the tap). */
   public static void tap(View root, String text) throws InterruptedException {
      View view = find(root, text);
      // Walks up to the nearest clickable ancestor, because a row's label may not be clickable
      // itself. No match throws NullPointerException.
      while (!view.isClickable()) {
         view = (View) view.getParent();
      }
      view.performClick();
      settle();
   }
}
