/*
 * Wraps a java.util.prefs node; node(path) returns a new wrapper around the JDK child node on
 * every call.
 */
package com.lc.gcloud.framework.prefs;

/**
 * 系统首选项: a node of the JDK's preferences store, to which every call is handed on.
 */
public class Preferences {

	private java.util.prefs.Preferences node;

	public Preferences(java.util.prefs.Preferences node) {
		this.node = node;
	}

	public Preferences node(String path) {
		return new Preferences(node.node(path));
	}

	/**
	 * The JDK gives def both where the key is unset and where its stored value is not true or
	 * false.
	 */
	public boolean getBoolean(String key, boolean def) {
		return node.getBoolean(key, def);
	}
}
