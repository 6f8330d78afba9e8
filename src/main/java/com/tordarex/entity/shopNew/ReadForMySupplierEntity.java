/*
 * Gson target for one supplier of the supplier reply. SerializedName maps the capitalised JSON
 * keys Id and Name onto these read-only fields.
 */
package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

/**
 * One supplier of the supplier response.
 */
public class ReadForMySupplierEntity {

    @SerializedName("Id")
    private String Id;
    @SerializedName("Name")
    private String Name;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
