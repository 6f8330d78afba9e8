package com.tordarex.entity;

/**
 * One link of the server's nav lists (Home, AddLink, order and the DropLink lists): its name,
 * its URL, relative to the host or absolute, and its code.
 */
public class NavItemRespEntity {

	private String name;

	private String url;

	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
