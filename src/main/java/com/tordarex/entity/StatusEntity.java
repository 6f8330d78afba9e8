package com.tordarex.entity;

/**
 * One product status of the status filter: the name shown and the value sent.
 */
public class StatusEntity {

	private String name;

	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
