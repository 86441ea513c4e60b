/*
 * Gives out the JDK system preferences root, wrapped anew on each call in the framework's
 * Preferences type.
 */
package com.lc.gcloud.framework.web;

import com.lc.gcloud.framework.prefs.Preferences;

/**
 * 应用上下文
 */
public class ApplicationContext {

	/**
	 * The JDK's system preferences root.
	 */
	public Preferences getSystemPreferences() {
		return new Preferences(java.util.prefs.Preferences.systemRoot());
	}
}
