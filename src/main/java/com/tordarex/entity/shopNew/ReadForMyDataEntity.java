/*
 * One top-level item of the "my" tag response, with an id, a category id, a name and its child
 * nodes. The children are ChildsEntity objects, each of which may hold further children.
 */
package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadForMyDataEntity {

        @SerializedName("Id")
        private String Id;
        @SerializedName("TagCategoryId")
        private String TagCategoryId;
        @SerializedName("Name")
        private String Name;

        /**
         * The JSON key "Childs" maps to a field with a different Java name, and its getter and
         * setter follow the field name instead. It is null when the key is absent.
         */
        @SerializedName("Childs")
        private List<ChildsEntity> childsEntityList;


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

    public List<ChildsEntity> getChildsEntityList() {
        return childsEntityList;
    }

    public void setChildsEntityList(List<ChildsEntity> childsEntityList) {
        this.childsEntityList = childsEntityList;
    }
}
