/*
 * Loads the settings asset once, in the constructor, into a public Metadata object. The app reads
 * that object, and tests may change it at run time.
 */
package com.wellaren.context;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The app's settings, read from the asset settings.properties.
 */
public final class MetadataManager {
   public final Metadata metadata = new Metadata();

   public MetadataManager(Context context) {
      Properties settings = new Properties();
      // A missing or unreadable asset throws UncheckedIOException, which propagates out of
      // ApplicationContext.onCreate.
      try (InputStream in = context.getAssets().open("settings.properties")) {
         settings.load(in);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      this.metadata.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
      this.metadata.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
      // A missing or non-numeric forum.moduleId throws NumberFormatException. A missing
      // forum.peopleDisabled reads as false, and only "true", in any case, reads as true.
      this.metadata.forumModuleId = Long.parseLong(settings.getProperty("forum.moduleId"));
      this.metadata.forumUrl = settings.getProperty("forum.url");
      this.metadata.forumPeopleDisabled = Boolean.parseBoolean(settings.getProperty("forum.peopleDisabled"));
   }

   public static final class Metadata {
      /** "DARK" picks the dark layouts. */
      public String PrimaryBgColor;
      public String ActionBarBgColor;
      public long forumModuleId;
      public String forumUrl;
      public boolean forumPeopleDisabled;
   }
}
