/*
 * Loads the bundled properties once, in the constructor, and copies four of them into a public
 * Config that the screens read and that can still be overwritten afterwards.
 */
package com.wellaren.context;

import android.content.Context;

import com.free.facebook.mortda.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the app's config from res/raw/config.properties, which ships with the app. */
public class ConfigManager {
	public final Config config = new Config();

	public ConfigManager(Context context) {
		Properties properties = new Properties();
		try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
			properties.load(in);
		} catch (IOException ex) {
			// A config that cannot be read stops construction, so no ConfigManager exists without
			// its properties.
			throw new IllegalStateException(ex);
		}
		// A missing key leaves its string field null.
		config.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
		// Long.parseLong throws NumberFormatException when ForumModuleId is absent or not a whole
		// number, so construction fails.
		config.ForumModuleId = Long.parseLong(properties.getProperty("ForumModuleId"));
		config.ForumAddress = properties.getProperty("ForumAddress");
	}

	public static final class Config {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumAddress;
	}
}
