/*
 * JSP body tag that renders its body only when a permission check passes. doStartTag buffers the
 * body when either the paramValue/assertValue pair or the userId/userRole pair is set. doAfterBody
 * moves the buffered text into a page attribute keyed by the session id. doEndTag writes that text
 * if the check matches, then removes the attribute; the value pair is tested before the role
 * lookup through BspUtil.
 */
package com.lc.gcloud.framework.ui;

import com.inspur.gcloud.bsp.BspUtil;

import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.loushang.bsp.share.permit.bean.RoleView;

public class ButtonPermitTag extends BodyTagSupport{
	private static final long serialVersionUID = 1L;
	private Log logger = LogFactory.getLog(this.getClass());
	/**
	 * 属性用户id
	 */
	private String userId = "";
	/**
	 * 属性角色id
	 */
	private String userRole = "";
	/**
	 * 属性数据
	 */
	private String paramValue = "";
	/**
	 * 属性断言值
	 */
	private String assertValue = "";
	/**
	 * 用户id
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * 角色id
	 * @param userRole
	 */
	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
	/**
	 * 数据
	 * @param paramValue
	 */
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	/**
	 * 断言值
	 * @param assertValue
	 */
	public void setAssertValue(String assertValue) {
		this.assertValue = assertValue;
	}
	/**
	 * 获取标签体对象
	 */
	public int doStartTag(){
		try {
			// With neither pair set, the body is never evaluated, so nothing is cached and
			// doEndTag writes nothing.
			if(!validateParam()){
				return SKIP_BODY;
			}
			return EVAL_BODY_BUFFERED;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return SKIP_BODY;
		} 
	}
	/**
	 * 缓存按钮内容，供权限判断后输出
	 */
	public int doAfterBody(){
		try {
			if(!validateParam()){
				return SKIP_BODY;
			}
			BodyContent body = getBodyContent();
			String bodyContent = body.getString();
			// Clearing the buffer keeps the body from reaching the page directly; only doEndTag
			// can output it.
			body.clearBody();
			// The session id is the page-scope key that doEndTag reads and later removes.
			pageContext.setAttribute(pageContext.getSession().getId(), bodyContent);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return SKIP_BODY;
		}
		return SKIP_BODY;
	}
	/**
	 * 判断按钮渲染
	 */
	@SuppressWarnings("deprecation")
	public int doEndTag(){
		boolean isValidate = true;
		try {
			if (StringUtils.isNotEmpty(paramValue) && StringUtils.isNotEmpty(assertValue)) {
				// Example: assertValue "A,B" and paramValue "B" split into ["A","B"]; the second
				// entry matches, so the cached body is written.
				String[] assertValues = assertValue.split(",");
				for(String value : assertValues){
					if(paramValue.equals(value)){
						isValidate = true;
						String buttonText = (String) pageContext.getAttribute(pageContext.getSession().getId());
						if(StringUtils.isNotEmpty(buttonText)){
							pageContext.getOut().write(buttonText);
						}
					}else{
						isValidate = false;
					}
				}
			}else if (StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(userRole)) {
				// Each role assigned to userId is compared with userRole, and a match writes the
				// cached body.
				RoleView []  roleViews = BspUtil.getInstance().getAssignedRole(userId);
				for(RoleView roleView :roleViews){
					String roleId = roleView.getRoleId();
					if(roleId.equals(userRole)){
						isValidate = true;
						String buttonText = (String) pageContext.getAttribute(pageContext.getSession().getId());
						if(StringUtils.isNotEmpty(buttonText)){
							pageContext.getOut().write(buttonText);
						}
					}else{
						isValidate = false;
					}
				}
				
			}else {
				isValidate = false;
			}
			if(!isValidate){
				pageContext.getOut().write("");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return EVAL_PAGE;
		} finally{
			// Runs even after an exception, so the cached body is not left in page scope.
			if(StringUtils.isNotEmpty(pageContext.getSession().getId())){
				pageContext.removeAttribute(pageContext.getSession().getId());
			}
		}
		return EVAL_PAGE;
	}
	
	public boolean validateParam(){
		// Either complete pair is enough here, while doEndTag gives the value pair priority when
		// both are set.
		if(StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(userRole)){
			return true;
		}else if(StringUtils.isNotEmpty(paramValue) && StringUtils.isNotEmpty(assertValue)){
			return true;
		}
		return false;
	}
}
