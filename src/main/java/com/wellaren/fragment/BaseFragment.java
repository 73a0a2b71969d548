package com.wellaren.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

public class BaseFragment extends Fragment {
	/** Shows a screen of the forum module in the activity, under an action bar of the config's colour. */
	public static void show(AppCompatActivity activity, Fragment fragment, long moduleId) {
		ApplicationContext context = (ApplicationContext) activity.getApplicationContext();
		activity.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(context.configManager.config.ActionBarBgColor)));
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", moduleId);
		fragment.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();
	}
}
