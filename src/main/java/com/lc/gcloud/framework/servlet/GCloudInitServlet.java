/*
 * Servlet whose init(ServletConfig) override is empty, so it does no startup work.
 */
package com.lc.gcloud.framework.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

public class GCloudInitServlet extends HttpServlet {

	public void init(ServletConfig config){
	}
}
