/*
 * Stand-in for the permission service's client: a role assigned to a user.
 */
package org.loushang.bsp.share.permit.bean;

public class RoleView {

	private String roleId;

	public RoleView(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleId() {
		return roleId;
	}
}
