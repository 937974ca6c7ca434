/*
 * Stand-in for the forum server, in stubs/ (not the real forum): a small JDK-only HTTP server
 * that ForumService talks to, on 127.0.0.1. It reads its data from a properties file
 * (forum.properties beside it) and keeps its signed-in sessions in memory.
 *
 *   java stubs/forum/ForumServer.java [data file] [port]     (defaults: forum.properties here, 8642)
 *
 * Protocol: GET or POST with a form (application/x-www-form-urlencoded); every answer is JSON
 * {"success": true|false, "message": "..." (when it has one, even empty), "data": {...} (when it has any)}.
 *   GET  /config      data: the forum's flags, "1" meaning on (peopleEnabled, signUpEnabled,
 *                     guestSearchAllowed, messageEnabled, conversationEnabled)
 *   POST /login       form userName, password; data: userName, userId, avatarUrl, sessionId
 *   POST /logout      form sessionId; success when that session was open and is now ended
 *   GET  /statistics  data: totalThreads, totalPosts, totalMembers, activeMembers (members with a
 *                     post), totalOnline (members signed in); guests are not known, so left out.
 *                     Refused, with its message, while the data sets statistics.refused.
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

public final class ForumServer {
   private final Properties data;
   private final HttpServer server;
   /** session id to member name; the server handles one request at a time */
   private final Map<String, String> sessions = new HashMap<>();

   /** Starts serving the data on 127.0.0.1; port 0 takes a free one. */
   public ForumServer(Properties data, int port) throws IOException {
      this.data = data;
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/", this::handle);
      this.server.start();
   }

   public static void main(String[] args) throws IOException {
      String file = args.length > 0 ? args[0] : "stubs/forum/forum.properties";
      ForumServer server = new ForumServer(load(file), args.length > 1 ? Integer.parseInt(args[1]) : 8642);
      System.out.println("forum stand-in on http://127.0.0.1:" + server.port() + " with " + file);
   }

   public static Properties load(String file) throws IOException {
      Properties data = new Properties();
      try (InputStream in = new FileInputStream(file)) {
         data.load(in);
      }
      return data;
   }

   public int port() {
      return this.server.getAddress().getPort();
   }

   public void stop() {
      this.server.stop(0);
   }

   private void handle(HttpExchange exchange) throws IOException {
      Map<String, String> form = new HashMap<>();
      for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
         String[] nameValue = pair.split("=", 2);
         if (nameValue.length == 2) {
            form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
         }
      }
      String answer;
      switch (exchange.getRequestURI().getPath()) {
         case "/config":
            answer = config();
            break;
         case "/login":
            answer = login(form.get("userName"), form.get("password"));
            break;
         case "/logout":
            answer = answer(this.sessions.remove(form.get("sessionId")) != null, null, null);
            break;
         case "/statistics":
            answer = statistics();
            break;
         default:
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
      }
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   private String config() {
      Map<String, Object> flags = new LinkedHashMap<>();
      for (String key : this.data.stringPropertyNames()) {
         if (key.startsWith("config.")) {
            flags.put(key.substring("config.".length()), this.data.getProperty(key));
         }
      }
      return answer(true, null, flags);
   }

   /** member.NAME=password,id,avatar URL */
   private String login(String userName, String password) {
      String member = userName == null ? null : this.data.getProperty("member." + userName);
      String[] fields = member == null ? null : member.split(",", -1);
      if (fields == null || !fields[0].equals(password)) {
         return answer(false, "Wrong user name or password", null);
      }
      String sessionId = UUID.randomUUID().toString();
      this.sessions.put(sessionId, userName);
      Map<String, Object> user = new LinkedHashMap<>();
      user.put("userName", userName);
      user.put("userId", fields[1]);
      user.put("avatarUrl", fields[2]);
      user.put("sessionId", sessionId);
      return answer(true, null, user);
   }

   /** thread.N=the authors of its posts */
   private String statistics() {
      String refused = this.data.getProperty("statistics.refused");
      if (refused != null) {
         return answer(false, refused, null);
      }
      long threads = 0;
      long posts = 0;
      long members = 0;
      Set<String> active = new HashSet<>();
      for (String key : this.data.stringPropertyNames()) {
         if (key.startsWith("member.")) {
            members++;
         } else if (key.startsWith("thread.")) {
            threads++;
            for (String author : this.data.getProperty(key).split(",")) {
               posts++;
               if (this.data.getProperty("member." + author.trim()) != null) {
                  active.add(author.trim());
               }
            }
         }
      }
      Map<String, Object> counts = new LinkedHashMap<>();
      counts.put("totalThreads", threads);
      counts.put("totalPosts", posts);
      counts.put("totalMembers", members);
      counts.put("activeMembers", active.size());
      counts.put("totalOnline", new HashSet<>(this.sessions.values()).size());
      return answer(true, null, counts);
   }

   private static String answer(boolean success, String message, Map<String, Object> data) {
      Map<String, Object> answer = new LinkedHashMap<>();
      answer.put("success", success);
      if (message != null) {
         answer.put("message", message);
      }
      if (data != null) {
         answer.put("data", data);
      }
      return json(answer);
   }

   @SuppressWarnings("unchecked")
   private static String json(Map<String, Object> map) {
      StringJoiner out = new StringJoiner(",", "{", "}");
      map.forEach((key, value) -> out.add(quote(key) + ":" + (value instanceof Map ? json((Map<String, Object>) value)
            : value instanceof String ? quote((String) value) : value)));
      return out.toString();
   }

   private static String quote(String text) {
      return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
   }
}
