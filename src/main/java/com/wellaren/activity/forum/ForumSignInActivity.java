/*
 * Runs a forum sign-in from the two text fields on a BackgroundTask. The task sets the service's
 * shared credentials, asks the forum for the user, and reports whether the module now has one.
 * Back on the main thread, success keeps the credentials; failure clears them from the service and
 * shows a toast.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumModule;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;
import com.guide.pokemon.go.greenmind.R;

/**
 * Signs in on the forum module given as ARG_MODULE_ID. Accepted, the name and password are
 * stored, where the account screen's load reads them, and the screen finishes with RESULT_OK;
 * refused, the user is told so and the screen stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
   private ApplicationContext context;
   private ForumModule module;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.forum_sign_in);
      this.context = (ApplicationContext) getApplicationContext();
      // Without the extra the id is 0, which gives a module with no URL. The sign-in call then
      // fails, is logged, and counts as refused.
      this.module = this.context.forumService.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
      // The fields are read when the button is tapped, not when the screen opens, and each tap
      // queues a task of its own.
      findViewById(R.id.sign_in).setOnClickListener(view -> new SignInTask(text(R.id.user_name), text(R.id.password)).execute());
   }

   private String text(int id) {
      return ((EditText) findViewById(id)).getText().toString();
   }

   private final class SignInTask extends BackgroundTask {
      private final String userName;
      private final String password;

      SignInTask(String userName, String password) {
         this.userName = userName;
         this.password = password;
      }

      @Override
      protected Object doInBackground() {
         try {
            context.forumService.setCredentials(this.userName, this.password);
            context.forumService.loadUser(module.id);
         } catch (Exception e) {
            // Any failure, whether in the network or in the answer, is only logged, and the
            // outcome is then judged by isSignedIn alone.
            ErrorLogger.log(e);
         }
         return module.isSignedIn();
      }

      @Override
      protected void onPostExecute(Object signedIn) {
         if ((Boolean) signedIn) {
            context.credentialStore.setUserName(module, this.userName);
            context.credentialStore.setPassword(module, this.password);
            setResult(RESULT_OK);
            finish();
         } else {
            // The credentials are cleared so that a later loadUser does not sign in with the
            // refused ones.
            context.forumService.setCredentials(null, null);
            Toast.makeText(ForumSignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
         }
      }
   }
}
