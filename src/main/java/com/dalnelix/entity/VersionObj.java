/*
 * Bean for version data; client has only a setter, and version is plain text, so any comparison is
 * left to the caller.
 */
package com.dalnelix.entity;

/**
 * 版本信息
 */
public class VersionObj {

	private String client;
	private String version;
	private String version_url;

	public void setClient(String client) {
		this.client = client;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion_url() {
		return version_url;
	}

	public void setVersion_url(String version_url) {
		this.version_url = version_url;
	}

}
