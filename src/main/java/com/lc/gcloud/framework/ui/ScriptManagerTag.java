/*
 * JSP tag that writes page-head markup for the G3 front end. It emits compatibility meta tags, the
 * bundled CSS and JS, optional list, tree and chart plugins, IE8 fallbacks and extension files
 * found on disk. It then writes scripts setting G3.webPath, G3.staticResPath, G3.frontStatic and,
 * when the L5 adapter is off, G3.cmdPath. The debug attribute chooses unminified files over .min
 * ones. Resource URLs come from getStaticResPath, which prefers the staticResUrl setting and falls
 * back to the request's own address. The extension markup is built once into a static string with
 * a placeholder that each request replaces with its static path.
 */
package com.lc.gcloud.framework.ui;

import com.lc.gcloud.framework.prefs.Preferences;
import com.lc.gcloud.framework.util.GCloudConfig;
import com.lc.gcloud.framework.web.ApplicationContextHolder;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动根据平台配置条件 加载出 合并后的 或 压缩后的JS 等脚本. 通常使用在页面的 header 代码块内, 比如:
 * 
 * <pre class="code">
 * &lt;g:ScriptManager debug="true" /&gt;
 * </pre>
 * 
 * 此标签一般加在JSP页面头部
 * 
 */
public class ScriptManagerTag extends TagSupport {

	private static final long serialVersionUID = 1L;
	private Log logger = LogFactory.getLog(this.getClass());
	/**
	 * True selects unminified files, for example G3-all.css instead of G3-all.min.css.
	 */
	private boolean debug = false;
	/**
	 * Set from tag attributes; each flag adds one plugin's CSS and/or JS to the output.
	 */
	private boolean hasList = false;
	private boolean hasTree = false;
	private boolean hasChart = false;
	
	/**
	 * Folders relative to the static root; each ends with a slash because the loaders append file
	 * names directly.
	 */
	private static String LOCATION_ALL = "skins/common/all/";
	private static String LOCATION_PLUGIN = "skins/common/plugin/";
	private static String G3_GLOBAL_CSS_EXT ="skins/common/ext/global/css/";
	private static String G3_GLOBAL_JS_EXT ="skins/common/ext/global/js/";
	/**
	 * Built once from the ext directories and shared by all tag instances, with STATIC_RES_PATH in
	 * place of each request's static path. Files added later are not listed until the class is
	 * reloaded.
	 */
	private static String G3_GLOBAL_UI_EXT = null;
	/**
	 * Token written into the cached extension markup and swapped for the request's static path
	 * just before output.
	 */
	private static final String STATIC_RES_PATH = "${staticResPath}";
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public void setHasList(boolean hasList) {
		this.hasList = hasList;
	}
	
	public void setHasTree(boolean hasTree) {
		this.hasTree = hasTree;
	}
	
	public void setHasChart(boolean hasChart) {
		this.hasChart = hasChart;
	}
	
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	public boolean isDebugMode() {
		return debug;
	}

	/**
	 * Writes everything in one pass and skips the tag body; an IOException is logged and the lines
	 * after the failure are not written.
	 */
	public int doStartTag() throws JspException {
		String webPath = getWebPath();
		String staticResPath = getStaticResPath();// 获取发布目录
		boolean isDebug = isDebugMode();
		try {

			pageContext.getOut().println("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">");
			pageContext.getOut().println("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");

			if (isDebug) {
				pageContext.getOut().println(loadAllCSS("css/G3-all.css"));
				pageContext.getOut().println(loadAllJS("js/G3-all.js"));

				// The adapter script comes from the ext js folder, and the same preference decides
				// near the end whether G3.cmdPath is emitted.
				if(isLoadL5Adapter()){
					pageContext.getOut().println(loadCommonExtJS("ls-adapter.js")); // l5 adapter utils
				}
			} else {
				pageContext.getOut().println(loadAllCSS("css/G3-all.min.css"));
				pageContext.getOut().println(loadAllJS("js/G3-all.min.js"));

				if(isLoadL5Adapter()){
					pageContext.getOut().println(loadCommonExtJS("ls-adapter.min.js")); // l5 adapter utils
				}
			}
			// These conditional comments load the fallbacks only in IE versions below 9; other
			// browsers treat them as plain HTML comments.
			pageContext.getOut().println("<!--[if lt IE 9]>  <link rel=\"stylesheet\" href=\""+staticResPath+"skins/common/IE8/respond.min.css\"> <![endif]-->");
			pageContext.getOut().println("<!--[if lt IE 9]>  <script type=\"text/javascript\" src=\""+staticResPath+"skins/common/plugin/placeholder/placeholder.min.js\"></script> <![endif]-->");
			pageContext.getOut().println("<!--[if lt IE 9]>  <script type=\"text/javascript\" src=\""+staticResPath+"skins/common/IE8/html5shiv.min.js\"></script> <![endif]-->");
			pageContext.getOut().println("<!--[if lt IE 9]>  <script type=\"text/javascript\" src=\""+staticResPath+"skins/common/IE8/respond.min.js\"></script> <![endif]-->");
			
			if (this.hasList) {
				if (isDebug) {
					pageContext.getOut().println(loadPluginJS("datatables/js/jquery.dataTables.js"));
					pageContext.getOut().println(loadPluginCSS("datatables/ext/dataTables_ext.css"));
					pageContext.getOut().println(loadPluginJS("datatables/ext/dataTables_ext.js"));
				} else {
					pageContext.getOut().println(loadPluginJS("datatables/js/jquery.dataTables.min.js"));
					pageContext.getOut().println(loadPluginCSS("datatables/ext/dataTables_ext.min.css"));
					pageContext.getOut().println(loadPluginJS("datatables/ext/dataTables_ext.min.js"));
				}
			}
			if (this.hasTree) {
				if (isDebug) {
					pageContext.getOut().println(loadPluginCSS("ztree/css/ztree.css"));
					pageContext.getOut().println(loadPluginJS("ztree/js/ztree.js"));
				} else {
					pageContext.getOut().println(loadPluginCSS("ztree/css/ztree.min.css"));
					pageContext.getOut().println(loadPluginJS("ztree/js/ztree.min.js"));
				}
			}
			if (this.hasChart) {
				if (isDebug) {
					pageContext.getOut().println(loadPluginJS("highcharts/js/highcharts.src.js"));
				} else {
					pageContext.getOut().println(loadPluginJS("highcharts/js/highcharts.min.js"));
				}
			}
			// 动态加载 skins/common/ext/global 下的自定义CSS 和 JS
			synchronized (ScriptManagerTag.class) {
				if(G3_GLOBAL_UI_EXT==null){
					getUIExt();
				}
			}
			pageContext.getOut().println(StringUtils.replace(G3_GLOBAL_UI_EXT, STATIC_RES_PATH, staticResPath));
			
			// escapeJavaScript escapes quotes and backslashes so the path stays inside the string
			// literal.
			pageContext.getOut().println("<script type=\"text/javascript\" >G3.webPath = \"" + StringEscapeUtils.escapeJavaScript(webPath) + "\";</script>");
			pageContext.getOut().println("<script type=\"text/javascript\" >G3.staticResPath = \"" + StringEscapeUtils.escapeJavaScript(staticResPath) + "\";</script>");
            // No quotes here: the value is JSON object text, so G3.frontStatic becomes an object
            // literal.
            pageContext.getOut().println("<script type=\"text/javascript\" >G3.frontStatic = " + this.getWebAppsReverseProxyUrl() + ";</script>");
            
            if(!isLoadL5Adapter()){
            	pageContext.getOut().println("<script type=\"text/javascript\" >G3.cmdPath = \"" + StringEscapeUtils.escapeJavaScript(webPath + "command/") + "\";</script>");
            }
            
		} catch (IOException e) {
			logger.error(e);
		}
		return SKIP_BODY;
	}

	/**
	 * 获取的是发布后的地址
	 *
	 * @return
	 */
	private String getStaticResPath() {
		// 去配置文件找staticResUrl
		String staticResUrl = GCloudConfig.getInstance().getString("staticResUrl");
		// A configured staticResUrl is used as is and joined directly to folder names, so it needs
		// its own trailing slash; only an empty setting falls back to the request-based URL.
		if (StringUtils.isEmpty(staticResUrl)) {
			return getStaticPath();
		}
		return staticResUrl;
	}

	private String getWebAppsReverseProxyUrl(){
		JSONObject jsonObj = new JSONObject();

		String frontStatic = GCloudConfig.getInstance().getString("frontStatic");
		if (!StringUtils.isEmpty(frontStatic)) {
			// announcement@http://localhost:8080/webapps/announcement;workflow@http://localhost:9080/
			String[] frontStatics = frontStatic.split(";");
			for (int i =0; i < frontStatics.length; i++) {
				String[] frontStaticObj = frontStatics[i].split("@");
				try {
					jsonObj.put(frontStaticObj[0], frontStaticObj[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }
		
		// An unset or empty frontStatic yields "{}".
		return jsonObj.toString();
	}
	
	private String getWebPath() {
		HttpServletRequest httpServletRequest = (HttpServletRequest) pageContext.getRequest();
		StringBuffer webPath = new StringBuffer();
		
		// 查询首选项，未指定值则使用默认值 false（全路径）
		Preferences preferences = ApplicationContextHolder.getApplicationContext().getSystemPreferences().node("/");
		boolean useRelativePath = preferences.getBoolean("useRelativePath", false);
		
		if(!useRelativePath){// 全路径处理
			webPath.append(httpServletRequest.getScheme());
			webPath.append("://");
			webPath.append(httpServletRequest.getServerName());
			webPath.append(":");
			webPath.append(httpServletRequest.getServerPort());
		}
		webPath.append(httpServletRequest.getContextPath());
		webPath.append("/");
		
		return webPath.toString();
	}
	
	/**
	 * 是否加载L5 adapter
	 * 
	 * @return
	 */
	private boolean isLoadL5Adapter() {
		// 查询首选项
		Preferences preferences = ApplicationContextHolder.getApplicationContext().getSystemPreferences().node("/");
		// Defaults to true when the preference is absent, so the adapter script loads unless it is
		// switched off.
		return preferences.getBoolean("l5Adapter", true);
	}
	
	/**
	 * 获取则是的是当前环境下的地址,如果配置了静态化资源路径，则不会走到这里
	 * 
	 * @return
	 */
	private String getStaticPath() {
		// Always absolute, unlike getWebPath, so resources resolve against the request's own
		// scheme, host, port and context.
		HttpServletRequest httpServletRequest = (HttpServletRequest) pageContext.getRequest();
		StringBuffer staticPath = new StringBuffer();
		staticPath.append(httpServletRequest.getScheme());
		staticPath.append("://");
		staticPath.append(httpServletRequest.getServerName());
		staticPath.append(":");
		staticPath.append(httpServletRequest.getServerPort());
		staticPath.append(httpServletRequest.getContextPath());
		staticPath.append("/");

		return staticPath.toString();
	}

	/**
	 * 动态加载 skins/common/ext/global 下的自定义CSS 和 JS
	 */
	private void getUIExt() {
		StringBuffer sb = new StringBuffer();
		// 加载CSS样式
		File publicCSSFile = new File(pageContext.getServletContext().getRealPath(G3_GLOBAL_CSS_EXT));
		if(publicCSSFile.exists()){
			String[] publicCSSFiles = publicCSSFile.list();
			for(String cssFile:publicCSSFiles){
				if(cssFile.endsWith(".css")){
					sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + STATIC_RES_PATH + G3_GLOBAL_CSS_EXT + cssFile + "\"/>");
				}
			}
		}
		
		// 加载JS脚本
		File publicJSFile = new File(pageContext.getServletContext().getRealPath(G3_GLOBAL_JS_EXT));
		if(publicJSFile.exists()){
			String[] publicJSFiles = publicJSFile.list();
			for(String jsFile:publicJSFiles){
				if(jsFile.endsWith(".js")){
					sb.append("<script type=\"text/javascript\" src=\"" + STATIC_RES_PATH + G3_GLOBAL_JS_EXT + jsFile + "\"></script>");
				}
			}
		}

		// Assigned only after the string is complete; an empty result still counts as built, so a
		// missing folder is not scanned again.
		G3_GLOBAL_UI_EXT = sb.toString();
	}
	
	/**
	 * Each loader re-reads the static root through getStaticResPath and joins it with a folder
	 * constant and the given relative file name.
	 */
	private String loadAllJS(String jsUrl) {
		return "<script type=\"text/javascript\" src=\"" + getStaticResPath() + LOCATION_ALL + jsUrl + "\"></script>";
	}

	private String loadAllCSS(String cssUrl) {
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + getStaticResPath() + LOCATION_ALL + cssUrl + "\"/>";
	}

	private String loadPluginJS(String jsUrl) {
		return "<script type=\"text/javascript\" src=\"" + getStaticResPath() + LOCATION_PLUGIN + jsUrl + "\"></script>";
	}

	private String loadPluginCSS(String cssUrl) {
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + getStaticResPath() + LOCATION_PLUGIN + cssUrl + "\"/>";
	}

	private String loadCommonExtJS(String jsUrl) {
		return "<script type=\"text/javascript\" src=\"" + getStaticResPath() + G3_GLOBAL_JS_EXT+ jsUrl + "\"></script>";
	}

	private String loadCommonExtCSS(String cssUrl) {
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + getStaticResPath() + G3_GLOBAL_JS_EXT + cssUrl + "\"/>";
	}
}
