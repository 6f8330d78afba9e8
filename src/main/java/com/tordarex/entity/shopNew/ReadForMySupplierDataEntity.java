/*
 * Gson target for a supplier response: a "Total" count plus a "Data" list of
 * ReadForMySupplierEntity items.
 */
package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReadForMySupplierDataEntity {
    @SerializedName("Total")
    private int Total;
    /**
     * The field is declared as ArrayList, so callers get that concrete type directly; a missing
     * "Data" key leaves it null.
     */
    @SerializedName("Data")
    private ArrayList<ReadForMySupplierEntity> mySupplierEntitieList;

    public ArrayList<ReadForMySupplierEntity> getMySupplierEntitieList() {
        return mySupplierEntitieList;
    }

    public void setMySupplierEntitieList(ArrayList<ReadForMySupplierEntity> mySupplierEntitieList) {
        this.mySupplierEntitieList = mySupplierEntitieList;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }
}
