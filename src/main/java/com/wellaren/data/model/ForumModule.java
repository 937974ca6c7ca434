/*
 * Holds one forum's state, shared through ForumService: the URL and people switch from the
 * settings, the config loaded from the forum, and the signed-in user and session.
 */
package com.wellaren.data.model;

/**
 * One forum of the app: its settings, the forum's config once loaded, and the signed-in user.
 */
public final class ForumModule {
   public final long id;
   public String url;
   public boolean peopleDisabled;
   /** null until loaded */
   public Config config;
   /** null when signed out */
   public User user;
   /** the forum's session of the signed-in user */
   public String sessionId;

   public ForumModule(long id) {
      this.id = id;
   }

   public boolean isSignedIn() {
      return this.user != null;
   }

   public boolean isGuestSearchAllowed() {
      // Only the exact string "1" turns a flag on. With no config loaded, as when the forum could
      // not be reached, every config check is false.
      return this.config != null && "1".equals(this.config.guestSearchAllowed);
   }

   public boolean isMessageEnabled() {
      return this.config != null && "1".equals(this.config.messageEnabled);
   }

   public boolean isConversationEnabled() {
      return this.config != null && "1".equals(this.config.conversationEnabled);
   }

   public boolean isPeopleDisabled() {
      // Reads only the app setting; the forum's own peopleEnabled flag is not consulted here.
      return this.peopleDisabled;
   }

   /** The forum's flags as it gives them, "1" meaning on. */
   public static final class Config {
      public String peopleEnabled;
      public String signUpEnabled;
      public String guestSearchAllowed;
      public String messageEnabled;
      public String conversationEnabled;
   }

   public static final class User {
      public String userName;
      public String userId;
      public String avatarUrl;
   }
}
