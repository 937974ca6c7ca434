/*
 * Hosts the forum account fragment as the app's first screen. It colours the action bar from the
 * settings and puts a new fragment, given the settings' forum module id, in the content area. When
 * a sign-in or sign-up screen returns, refresh swaps in a fresh fragment so that the cards load
 * again.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.MetadataManager;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: the account screen of the app's forum module.
 */
public class MainActivity extends AppCompatActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      MetadataManager.Metadata metadata = ((ApplicationContext) getApplication()).metadataManager.metadata;
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(metadata.ActionBarBgColor)));
      // After a recreation the fragment manager restores the fragment it already had, so a new one
      // is made only on first creation.
      if (savedInstanceState == null) {
         refresh();
      }
   }

   /**
    * Shows a fresh account fragment, so that both cards load again.
    */
   public void refresh() {
      Bundle arguments = new Bundle();
      arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).metadataManager.metadata.forumModuleId);
      ForumAccountFragment fragment = new ForumAccountFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
   }

   /**
    * The sign-in (3) and sign-up (7) screens that the account card opens come back here.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The cards reload whatever the result code is, so a cancelled sign-in also reloads them.
      if (requestCode == 3 || requestCode == 7) {
         refresh();
      }
   }
}
