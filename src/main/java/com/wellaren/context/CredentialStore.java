/*
 * Keeps a user name and password per forum module in a private preferences file, with one key per
 * module and field.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumModule;

/**
 * The user name and password of each forum module, kept across starts; null clears one.
 */
public final class CredentialStore {
   private final SharedPreferences preferences;

   public CredentialStore(Context context) {
      this.preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
   }

   public String getUserName(ForumModule module) {
      return this.preferences.getString(key(module, "userName"), null);
   }

   public String getPassword(ForumModule module) {
      return this.preferences.getString(key(module, "password"), null);
   }

   public void setUserName(ForumModule module, String userName) {
      // apply updates the in-memory preferences at once and writes the file later, so a get made
      // right after a set sees the new value.
      this.preferences.edit().putString(key(module, "userName"), userName).apply();
   }

   public void setPassword(ForumModule module, String password) {
      this.preferences.edit().putString(key(module, "password"), password).apply();
   }

   private static String key(ForumModule module, String name) {
      // For example, module 1's password is kept under "forum.1.password".
      return "forum." + module.id + "." + name;
   }
}
