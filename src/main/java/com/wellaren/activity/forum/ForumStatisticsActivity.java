/*
 * Hosts the statistics screen: on create it shows a ForumStatisticsFragment, passing on the module
 * id that the starting intent carries.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumStatisticsFragment;
import com.wellaren.fragment.BaseFragment;

/** The forum's statistics, for the ARG_MODULE_ID of the intent. */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent without a long ARG_MODULE_ID extra reads 0 here, and 0 is handed to the
		// fragment as is.
		BaseFragment.show(this, new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
	}
}
