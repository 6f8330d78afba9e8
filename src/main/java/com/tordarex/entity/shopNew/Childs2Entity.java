/*
 * Gson target for a tag-category node with an id, category id and name, read through the getters.
 */
package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

public class Childs2Entity {
    /**
     * Here Childs is a single string, whereas ChildsEntity maps the same key to a list of nodes;
     * this field has no getter or setter.
     */
    @SerializedName("Childs")
    private String Childs;
    @SerializedName("Id")
    private String Id;
    @SerializedName("TagCategoryId")
    private String TagCategoryId;
    @SerializedName("Name")
    private String Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTagCategoryId() {
        return TagCategoryId;
    }

    public void setTagCategoryId(String tagCategoryId) {
        TagCategoryId = tagCategoryId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
