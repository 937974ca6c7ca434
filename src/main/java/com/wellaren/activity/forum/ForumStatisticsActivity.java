/*
 * Shows the statistics fragment full screen under an action bar coloured from the settings. The
 * fragment gets all of the intent's extras, such as ARG_MODULE_ID, as its arguments. It is added
 * only on first creation, because a recreated activity gets its fragment back from the fragment
 * manager.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * The statistics screen of the forum module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String actionBarColor = ((ApplicationContext) getApplication()).metadataManager.metadata.ActionBarBgColor;
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
      if (savedInstanceState == null) {
         ForumStatisticsFragment fragment = new ForumStatisticsFragment();
         fragment.setArguments(getIntent().getExtras());
         getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
      }
   }
}
