/*
 * Stand-in for the permission service's client. The roles assigned to each user are read from
 * bsp-roles.properties in stubs/, one line a user: userId=roleId,roleId.
 */
package com.inspur.gcloud.bsp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.loushang.bsp.share.permit.bean.RoleView;

public class BspUtil {

	private Log logger = LogFactory.getLog(this.getClass());
	private Properties assignments = new Properties();

	private BspUtil() {
		try (InputStream in = BspUtil.class.getResourceAsStream("/bsp-roles.properties")) {
			assignments.load(in);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The roles assigned to the user; empty for a user with no line.
	 */
	public RoleView[] getAssignedRole(String userId) {
		String[] roleIds = StringUtils.split(assignments.getProperty(userId, ""), ",");
		RoleView[] roleViews = new RoleView[roleIds.length];
		for (int i = 0; i < roleIds.length; i++) {
			roleViews[i] = new RoleView(roleIds[i].trim());
		}
		return roleViews;
	}

	private static BspUtil bspUtil = null;

	public static synchronized BspUtil getInstance() {
		if (bspUtil == null) {
			bspUtil = new BspUtil();
		}
		return bspUtil;
	}
}
