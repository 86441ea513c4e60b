/*
 * Keeps one lazily built ApplicationContext for the whole JVM; the synchronized getter makes
 * concurrent first calls share a single instance.
 */
package com.lc.gcloud.framework.web;

public class ApplicationContextHolder {

	private static ApplicationContext applicationContext = null;

	/**
	 * Created on first use, so nothing else has to start it.
	 */
	public static synchronized ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			applicationContext = new ApplicationContext();
		}
		return applicationContext;
	}
}
