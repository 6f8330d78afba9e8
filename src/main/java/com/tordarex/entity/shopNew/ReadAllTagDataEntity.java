package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One tag group of the tag response. "Tags" holds tags of this same type, which may nest again.
 */
public class ReadAllTagDataEntity {

    @SerializedName("CategoryId")
    private int CategoryId;
    @SerializedName("Name")
    private String Name;
    @SerializedName("No")
    private String No;
    @SerializedName("Tags")
    private List<ReadAllTagDataEntity> Tags;

    public int getCategoryId() {
        return CategoryId;
    }

    public String getName() {
        return Name;
    }

    public String getNo() {
        return No;
    }

    public List<ReadAllTagDataEntity> getTags() {
        return Tags;
    }
}
