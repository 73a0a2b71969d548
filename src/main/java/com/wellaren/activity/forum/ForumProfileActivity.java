package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Started by the account screen with ARG_MODULE_ID; it has no job of its own here. */
public class ForumProfileActivity extends AppCompatActivity {
}
