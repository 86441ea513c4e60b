/*
 * Renders ScriptManagerTag against mock servlet objects and checks the head markup it writes: the
 * bundled G3 files, the ls-adapter script, the IE8 shim, every .css and .js file under
 * skins/common/ext/global, and the G3 path variables. Flags switch to unminified files and add the
 * list, tree and chart plugins. System preferences switch the adapter off or make paths relative,
 * and they are cleared after each test so the next one starts from the defaults. The render
 * helpers are also used by ScriptManagerTagSettingsTest.
 */
package com.lc.gcloud.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.prefs.Preferences;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs with the shipped gcloud.properties, whose settings are blank, and with the system
 * preferences under target/ (see the pom).
 */
public class ScriptManagerTagTest {

	/**
	 * As a class rule, the folder lasts across all the tests and is deleted only after the last
	 * one, which the shared ext listing relies on.
	 */
	@ClassRule
	public static TemporaryFolder webapp = new TemporaryFolder();

	/**
	 * Its base path is the temporary web root, so the ext files are looked up on disk there.
	 */
	private static MockServletContext servletContext;

	/**
	 * The ext listing is built once per class load, so every test here shares these folders.
	 */
	@BeforeClass
	public static void createExtFolders() throws Exception {
		File css = webapp.newFolder("skins", "common", "ext", "global", "css");
		File js = webapp.newFolder("skins", "common", "ext", "global", "js");
		new File(css, "own.css").createNewFile();
		// notes.txt is neither .css nor .js, so writesThePageHeader can check that it is left out.
		new File(css, "notes.txt").createNewFile();
		new File(js, "own.js").createNewFile();
		servletContext = new MockServletContext("file:" + webapp.getRoot());
	}

	@After
	public void clearPreferences() {
		// Removing a key that was never set does nothing, so this can run after every test;
		// without it, a false l5Adapter or a true useRelativePath would carry over into later
		// tests.
		Preferences.systemRoot().remove("l5Adapter");
		Preferences.systemRoot().remove("useRelativePath");
	}

	/**
	 * Drives the tag as the JSP container does, for a page at http://localhost:80/app/.
	 */
	static String render(MockServletContext servletContext, boolean debug, boolean hasList, boolean hasTree, boolean hasChart) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		// Only the context path is set here; the scheme, server name and port keep the mock
		// request's defaults of http, localhost and 80.
		request.setContextPath("/app");
		return render(request, debug, hasList, hasTree, hasChart);
	}

	/**
	 * Takes a request that is already built, so a test can change its server name before
	 * rendering.
	 */
	static String render(MockHttpServletRequest request, boolean debug, boolean hasList, boolean hasTree, boolean hasChart) throws Exception {
		MockPageContext pageContext = new MockPageContext(request.getServletContext(), request);
		ScriptManagerTag tag = new ScriptManagerTag();
		tag.setPageContext(pageContext);
		tag.setDebug(debug);
		tag.setHasList(hasList);
		tag.setHasTree(hasTree);
		tag.setHasChart(hasChart);
		// The tag writes everything itself and evaluates no body, and EVAL_PAGE lets the rest of
		// the page run.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString();
	}

	/**
	 * Each part must be found after the end of the previous one, so both presence and order are
	 * checked; with parts a and b, xaxb passes (a at 1, then b at 3), but bxa fails because no b
	 * follows the a at 2.
	 */
	private static void assertInOrder(String out, String... parts) {
		int from = 0;
		for (String part : parts) {
			int at = out.indexOf(part, from);
			assertTrue(part + " missing or out of order in " + out, at >= 0);
			from = at + part.length();
		}
	}

	@Test
	public void writesThePageHeader() throws Exception {
		String out = render(servletContext, false, false, false, false);
		// Expected order: the two meta tags, the G3 bundle css then js, the adapter, the IE8
		// conditional block, the ext css before the ext js, and the path script last. With blank
		// settings, staticResPath equals webPath and frontStatic is an empty object.
		assertInOrder(out, "<meta http-equiv=\"X-UA-Compatible\"", "<meta name=\"viewport\"",
				"href=\"http://localhost:80/app/skins/common/all/css/G3-all.min.css\"",
				"src=\"http://localhost:80/app/skins/common/all/js/G3-all.min.js\"",
				"src=\"http://localhost:80/app/skins/common/ext/global/js/ls-adapter.min.js\"",
				"<!--[if lt IE 9]>", "skins/common/IE8/html5shiv.min.js",
				"href=\"http://localhost:80/app/skins/common/ext/global/css/own.css\"",
				"src=\"http://localhost:80/app/skins/common/ext/global/js/own.js\"",
				"G3.webPath = \"http:\\/\\/localhost:80\\/app\\/\";",
				"G3.staticResPath = \"http:\\/\\/localhost:80\\/app\\/\";",
				"G3.frontStatic = {};");
		assertFalse(out.contains("notes.txt"));
		assertFalse(out.contains("skins/common/plugin/datatables"));
		// With the adapter on by default, no cmdPath is written.
		assertFalse(out.contains("G3.cmdPath"));
	}

	@Test
	public void extLinksFollowEachRequestsServer() throws Exception {
		// The first render builds the ext listing under the localhost prefix. The second, for host
		// gcloud.local with no context path, must get links with its own host, not the ones from
		// the first render.
		render(servletContext, false, false, false, false);
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setServerName("gcloud.local");
		String out = render(request, false, false, false, false);
		assertTrue(out.contains("href=\"http://gcloud.local:80/skins/common/ext/global/css/own.css\""));
		assertTrue(out.contains("src=\"http://gcloud.local:80/skins/common/ext/global/js/own.js\""));
	}

	@Test
	public void debugLoadsUnminifiedFiles() throws Exception {
		String out = render(servletContext, true, false, false, false);
		assertTrue(out.contains("all/css/G3-all.css\""));
		assertTrue(out.contains("all/js/G3-all.js\""));
		assertTrue(out.contains("global/js/ls-adapter.js\""));
		assertFalse(out.contains("G3-all.min"));
		assertFalse(out.contains("ls-adapter.min"));
	}

	@Test
	public void pluginsAddTheirFiles() throws Exception {
		String list = render(servletContext, false, true, false, false);
		assertTrue(list.contains("plugin/datatables/js/jquery.dataTables.min.js\""));
		assertTrue(list.contains("plugin/datatables/ext/dataTables_ext.min.css\""));
		assertTrue(list.contains("plugin/datatables/ext/dataTables_ext.min.js\""));
		assertFalse(list.contains("ztree") || list.contains("highcharts"));

		// With debug on, the chart plugin loads highcharts.src.js, and no datatables files may
		// appear while hasList is false.
		String treeAndChart = render(servletContext, true, false, true, true);
		assertTrue(treeAndChart.contains("plugin/ztree/css/ztree.css\""));
		assertTrue(treeAndChart.contains("plugin/ztree/js/ztree.js\""));
		assertTrue(treeAndChart.contains("plugin/highcharts/js/highcharts.src.js\""));
		assertFalse(treeAndChart.contains("datatables"));
	}

	@Test
	public void l5AdapterOffDropsTheAdapterAndWritesCmdPath() throws Exception {
		Preferences.systemRoot().putBoolean("l5Adapter", false);
		String out = render(servletContext, false, false, false, false);
		assertFalse(out.contains("ls-adapter"));
		assertTrue(out.contains("G3.cmdPath = \"http:\\/\\/localhost:80\\/app\\/command\\/\";"));
	}

	@Test
	public void relativePathDropsSchemeAndHost() throws Exception {
		Preferences.systemRoot().putBoolean("useRelativePath", true);
		String out = render(servletContext, false, false, false, false);
		// webPath becomes the context path alone, /app/, with no scheme or host, and its slashes
		// are written escaped as \/ in the script.
		assertTrue(out.contains("G3.webPath = \"\\/app\\/\";"));
	}
}
