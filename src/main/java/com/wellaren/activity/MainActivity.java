package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.fragment.BaseFragment;

/** The launcher: the account screen of the configured forum module. */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSignedOut();
	}

	/** Shows the account screen afresh, as at the start. */
	public void onSignedOut() {
		BaseFragment.show(this, new ForumAccountFragment(),
				((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
	}
}
