/*
 * Loads gcloud.properties the first time getInstance is called and keeps those values for the life
 * of the JVM, so later changes to the file or to the class loader are not seen; getString reads
 * from that one copy.
 */
package com.lc.gcloud.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 平台配置: the settings file gcloud.properties, read once from the classpath. A missing file
 * means no settings.
 */
public class GCloudConfig {

	private Log logger = LogFactory.getLog(this.getClass());
	private Properties properties = new Properties();

	private GCloudConfig() {
		// The file is looked up through the calling thread's context class loader, not this
		// class's own loader, so whichever loader that thread holds when the instance is first
		// built decides which file is read.
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("gcloud.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			// A read error is only logged: the instance is still built, and any key that was not
			// loaded reads as null.
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The key's value, or null where it isn't set.
	 */
	public String getString(String key) {
		return properties.getProperty(key);
	}

	private static GCloudConfig gCloudConfig = null;

	public static synchronized GCloudConfig getInstance() {
		if (gCloudConfig == null) {
			gCloudConfig = new GCloudConfig();
		}
		return gCloudConfig;
	}
}
