/*
 * A label and its value, both plain strings, with no behaviour.
 */
package com.wellaren.data;

public final class StatisticsItem {
   public String label;
   public String value;
}
