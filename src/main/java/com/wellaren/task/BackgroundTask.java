/*
 * All tasks share one static executor thread, so a task that blocks holds up every later one,
 * wherever it was started. Results reach the main thread through a Handler on the main looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute, then doInBackground on the task thread, then
 * onPostExecute with its result (onCancelled when it threw) on the main thread. Tasks run one
 * after another in the order started.
 */
public abstract class BackgroundTask {
   public enum Status { PENDING, RUNNING, FINISHED }

   private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

   public Status status = Status.PENDING;

   public final void execute(Void... params) {
      this.status = Status.RUNNING;
      // onPreExecute runs on the thread that calls execute, before the work is queued.
      onPreExecute();
      Handler mainThread = new Handler(Looper.getMainLooper());
      EXECUTOR.execute(() -> {
         try {
            Object result = doInBackground();
            mainThread.post(() -> {
               onPostExecute(result);
               this.status = Status.FINISHED;
            });
         } catch (RuntimeException e) {
            // Only unchecked exceptions can arrive here, because doInBackground declares none. The
            // result is then never delivered; only onCancelled runs.
            ErrorLogger.log(e);
            mainThread.post(() -> {
               onCancelled();
               this.status = Status.FINISHED;
            });
         }
      });
   }

   protected abstract Object doInBackground();

   protected void onPreExecute() {
   }

   protected void onPostExecute(Object result) {
   }

   protected void onCancelled() {
   }
}
