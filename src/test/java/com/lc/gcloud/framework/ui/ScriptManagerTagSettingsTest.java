/*
 * Checks that settings in gcloud.properties steer ScriptManagerTag. A configured static path
 * replaces the request-derived prefix, both for static file links and for G3.staticResPath. The
 * frontStatic entries reach the page as a JSON object.
 */
package com.lc.gcloud.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs in a JVM of its own (see the pom), where gcloud.properties is read from
 * src/test/resources/configured, ahead of the shipped one.
 */
public class ScriptManagerTagSettingsTest {

	@BeforeClass
	public static void readConfiguredSettings() {
		Thread thread = Thread.currentThread();
		URL configured = ScriptManagerTagSettingsTest.class.getResource("/configured/");
		// ClassLoader.getResourceAsStream goes through getResource, so GCloudConfig picks up this
		// folder first. This reverses the usual parent-first order. It must run before
		// GCloudConfig is first built, because that singleton reads the file only once.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { configured }, thread.getContextClassLoader()) {
			public URL getResource(String name) {
				URL found = findResource(name);
				return found != null ? found : super.getResource(name);
			}
		});
	}

	@Test
	public void settingsRuleStaticPathAndFrontStatic() throws Exception {
		String out = ScriptManagerTagTest.render(new MockServletContext("file:target"), false, false, false, false);
		assertTrue(out.contains("href=\"http://static.localhost/skins/common/all/css/G3-all.min.css\""));
		assertTrue(out.contains("G3.staticResPath = \"http:\\/\\/static.localhost\\/\";"));

		// The JSON is cut out between the assignment and the closing script tag, so it has to be
		// the last statement in that script.
		String frontStatic = StringUtils.substringBetween(out, "G3.frontStatic = ", ";</script>");
		JSONObject json = new JSONObject(frontStatic);
		assertEquals(2, json.length());
		assertEquals("http://localhost:8081/announcement", json.getString("announcement"));
		assertEquals("http://localhost:9080/", json.getString("workflow"));
	}
}
