/*
 * Makes the app's HTTP calls to each forum and turns the JSON answers into module state or
 * results. getModule hands out one shared ForumModule per id. loadConfig fills its config, and
 * loadUser fills its user and session using the single pair of credentials held on the service for
 * every module; signOut ends that session. Every request goes through call, which joins the module
 * URL and a path and then either posts a form or does a GET.
 */
package com.wellaren.service;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.model.ForumModule;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to each module's forum: every call is an HTTP request to the module's URL, answered with
 * {"success": true or false, "message": ..., "data": {...}}. Call it off the main thread.
 */
public final class ForumService {
   /** The credentials that loadUser signs in with. */
   public String userName;
   public String password;
   private final Map<Long, ForumModule> modules = new HashMap<>();

   public synchronized ForumModule getModule(long id) {
      // The first request for an id creates its module, and later requests return the same object,
      // so every caller sees the same state.
      return this.modules.computeIfAbsent(id, ForumModule::new);
   }

   public void loadConfig(long id) throws IOException, JSONException {
      ForumModule module = getModule(id);
      JSONObject data = call(module, "config", null).getJSONObject("data");
      ForumModule.Config config = new ForumModule.Config();
      config.peopleEnabled = data.optString("peopleEnabled", null);
      config.signUpEnabled = data.optString("signUpEnabled", null);
      config.guestSearchAllowed = data.optString("guestSearchAllowed", null);
      config.messageEnabled = data.optString("messageEnabled", null);
      config.conversationEnabled = data.optString("conversationEnabled", null);
      // The config is assigned only after the call and every read succeed. A failure, such as an
      // answer without data, leaves the earlier config, or null, in place.
      module.config = config;
   }

   public boolean hasCredentials() {
      return this.userName != null && this.password != null;
   }

   public void setCredentials(String userName, String password) {
      this.userName = userName;
      this.password = password;
   }

   /**
    * Signs in with the credentials and sets the module's user; refused, the user stays null.
    * Without credentials nothing is asked.
    */
   public void loadUser(long id) throws IOException, JSONException {
      if (!hasCredentials()) {
         return;
      }
      ForumModule module = getModule(id);
      // Values are URL-encoded, so a password such as p&q=1 is sent as p%26q%3D1 and cannot split
      // the form.
      JSONObject answer = call(module, "login", "userName=" + encode(this.userName) + "&password=" + encode(this.password));
      if (answer.getBoolean("success")) {
         JSONObject data = answer.getJSONObject("data");
         ForumModule.User user = new ForumModule.User();
         user.userName = data.getString("userName");
         user.userId = data.getString("userId");
         user.avatarUrl = data.optString("avatarUrl", null);
         // All required fields are read before the module is touched, so a missing one throws and
         // leaves the user and session as they were.
         module.sessionId = data.getString("sessionId");
         module.user = user;
      }
   }

   /**
    * Ends the module's session on the forum; true when the forum ended one.
    */
   public boolean signOut(long id) {
      ForumModule module = getModule(id);
      if (module.sessionId == null) {
         return false;
      }
      try {
         return call(module, "logout", "sessionId=" + encode(module.sessionId)).getBoolean("success");
      } catch (IOException | JSONException e) {
         ErrorLogger.log(e);
         return false;
      } finally {
         // This runs whether the forum accepted, refused or the call failed, so a repeated signOut
         // returns false at once. The user and credentials are not touched here.
         module.sessionId = null;
      }
   }

   public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
      JSONObject answer = call(getModule(id), "statistics", null);
      ServiceResult<ForumStatistics> result = new ServiceResult<>();
      // A missing success key throws JSONException, while message and data may be absent and are
      // then left null.
      result.success = answer.getBoolean("success");
      result.message = answer.optString("message", null);
      JSONObject data = answer.optJSONObject("data");
      if (data != null) {
         result.data = new ForumStatistics();
         result.data.totalThreads = count(data, "totalThreads");
         result.data.totalPosts = count(data, "totalPosts");
         result.data.totalMembers = count(data, "totalMembers");
         result.data.activeMembers = count(data, "activeMembers");
         result.data.totalOnline = count(data, "totalOnline");
         result.data.guestOnline = count(data, "guestOnline");
      }
      return result;
   }

   private static Long count(JSONObject data, String name) throws JSONException {
      // An absent key gives null, not 0, and a present but non-numeric value throws.
      return data.has(name) ? data.getLong(name) : null;
   }

   private static String encode(String value) throws IOException {
      return URLEncoder.encode(value, "UTF-8");
   }

   /** Sends the form as a POST, or a GET without one, and reads the forum's JSON answer. */
   private static JSONObject call(ForumModule module, String path, String form) throws IOException, JSONException {
      HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path).openConnection();
      try {
         if (form != null) {
            // Turning on output makes HttpURLConnection send a POST; without a form the request
            // stays a GET.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
               out.write(form.getBytes(StandardCharsets.UTF_8));
            }
         }
         // For an error status, getInputStream throws IOException, so such answers reach callers
         // as exceptions rather than as JSON.
         try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
         }
      } finally {
         connection.disconnect();
      }
   }

   public static final class ServiceResult<T> {
      public boolean success;
      public String message;
      public T data;
   }
}
