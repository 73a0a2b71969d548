package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Started by the account screen with ARG_MODULE_ID; it shows nothing of its own. */
public class ForumSignInActivity extends AppCompatActivity {
}
