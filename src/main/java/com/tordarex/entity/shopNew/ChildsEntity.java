/*
 * Tree node for tag categories, deserialized by Gson, that holds a list of child nodes of its own
 * type. That lets one JSON response describe a hierarchy of any depth.
 */
package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChildsEntity {

    @SerializedName("Id")
    private String Id;
    @SerializedName("TagCategoryId")
    private String TagCategoryId;
    @SerializedName("Name")
    private String Name;

    /**
     * When the "Childs" key is missing, Gson leaves this null rather than an empty list, so
     * callers walking the tree need to check for null at each level.
     */
    @SerializedName("Childs")
    private List<ChildsEntity> Childs;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getTagCategoryId() {
        return TagCategoryId;
    }

    public void setTagCategoryId(String TagCategoryId) {
        this.TagCategoryId = TagCategoryId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public List<ChildsEntity> getChilds() {
        return Childs;
    }

    public void setChilds(List<ChildsEntity> Childs) {
        this.Childs = Childs;
    }
}
