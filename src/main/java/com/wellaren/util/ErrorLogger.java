/*
 * Logs an exception with its stack trace at error level; a null message is logged as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
   public static void log(Exception e) {
      Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
   }
}
