/*
 * Holds one node of a category tree: a numeric id, its display text, a tag category id and its
 * child nodes. The nodes nest through the child list, and isHasChildren decides between branch and
 * leaf.
 */
package com.tordarex.entity;

import java.util.List;

/**
 * One node of the product category tree; a leaf has an empty child list.
 */
public class ProductCategoryEntity {

	private int id;

	private String text;

	private String tagCategoryID;

	private List<ProductCategoryEntity> childs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTagCategoryID() {
		return tagCategoryID;
	}

	public void setTagCategoryID(String tagCategoryID) {
		this.tagCategoryID = tagCategoryID;
	}

	public List<ProductCategoryEntity> getChilds() {
		return childs;
	}

	public void setChilds(List<ProductCategoryEntity> childs) {
		this.childs = childs;
	}

	/**
	 * Bean-style getter for hasChildren. The null check comes first, so a node whose list was
	 * never set counts as a leaf instead of throwing.
	 */
	public boolean isHasChildren() {
		return childs != null && childs.size() != 0;
	}
}
