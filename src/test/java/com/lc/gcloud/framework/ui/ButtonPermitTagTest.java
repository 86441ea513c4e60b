/*
 * Tests that ButtonPermitTag writes its body only when the page's status or the user's role
 * passes. Each case renders a fixed button and compares the response text, so an empty string
 * means the body was dropped. The status pair, paramValue and assertValue, is decided before the
 * role pair, userId and userRole. A pair with one blank half grants nothing.
 */
package com.lc.gcloud.framework.ui;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.tagext.BodyTag;

import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * The roles come from the stand-in's stubs/bsp-roles.properties: alice holds admin, bob does not.
 */
public class ButtonPermitTagTest {

	private static final String BUTTON = "<button>save</button>";

	/**
	 * Drives the tag as the JSP container drives a body tag, and returns what the page got.
	 */
	private String render(String userId, String userRole, String paramValue, String assertValue) throws Exception {
		MockPageContext pageContext = new MockPageContext();
		MockHttpServletResponse response = (MockHttpServletResponse) pageContext.getResponse();
		ButtonPermitTag tag = new ButtonPermitTag();
		tag.setPageContext(pageContext);
		tag.setUserId(userId);
		tag.setUserRole(userRole);
		tag.setParamValue(paramValue);
		tag.setAssertValue(assertValue);
		// The body is handed over only when doStartTag asks for buffering, as a container would
		// do. Any other answer leaves the tag with no body, so nothing can be written.
		if (tag.doStartTag() == BodyTag.EVAL_BODY_BUFFERED) {
			tag.setBodyContent(new MockBodyContent(BUTTON, response));
			tag.doInitBody();
			tag.doAfterBody();
		}
		tag.doEndTag();
		return response.getContentAsString();
	}

	@Test
	public void writesTheButtonToAPermittedStatusOrRole() throws Exception {
		// Status 2 is in the list 1,2, so the button shows with no user at all; in the second call
		// alice holds admin according to bsp-roles.properties.
		assertEquals(BUTTON, render("", "", "2", "1,2"));
		assertEquals(BUTTON, render("alice", "admin", "", ""));
	}

	@Test
	public void paramValueMustBeInTheAssertValueList() throws Exception {
		assertEquals(BUTTON, render("", "", "1", "1,2"));
		assertEquals("", render("", "", "3", "1,2"));
	}

	@Test
	public void userMustHoldTheRole() throws Exception {
		assertEquals("", render("bob", "admin", "", ""));
	}

	@Test
	public void paramValuePairIsDecidedFirst() throws Exception {
		// alice holds admin, yet status 3 lies outside 1,2 and the output is empty. A failing
		// status is not rescued by a matching role.
		assertEquals("", render("alice", "admin", "3", "1,2"));
	}

	@Test
	public void incompletePairsSkipTheBody() throws Exception {
		assertEquals("", render("alice", "", "1", ""));
	}
}
