/*
 * Chooses black or white to contrast with a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
   /**
    * Color.WHITE to stand on a dark colour, Color.BLACK on a light one, by the colour's
    * perceived brightness.
    */
   public static int getContrastColor(int color) {
      // For #FFEB3B: (255*299 + 235*587 + 59*114)/1000 = 220 by integer division, which is not
      // below 128, so the result is Color.BLACK.
      int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
      return brightness < 128 ? Color.WHITE : Color.BLACK;
   }
}
