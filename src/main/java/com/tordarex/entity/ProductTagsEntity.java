package com.tordarex.entity;

import java.util.List;

/**
 * One tag, or tag group, of the product filter. A tag with no child list is a leaf.
 */
public class ProductTagsEntity {

	private int categoryId;

	private String name;

	private String no;

	private int typeNo;

	private List<ProductTagsEntity> tags;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public int getTypeNo() {
		return typeNo;
	}

	public List<ProductTagsEntity> getTags() {
		return tags;
	}

	public void setTags(List<ProductTagsEntity> tags) {
		this.tags = tags;
	}
}
