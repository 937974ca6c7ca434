package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's sign-up screen belongs to the rest of the app: here it opens, titled, with the extras
 * that it is given.
 */
public class ForumSignUpActivity extends AppCompatActivity {
}
