/*
 * Gson target for the "my" tag response: a "Total" count plus a "Data" list of ReadForMyDataEntity
 * items.
 */
package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadForMyEntity {

    @SerializedName("Total")
    private int Total;

    /**
     * If "Data" is missing, this list is null rather than empty; Total stays 0 when its key is
     * absent.
     */
    @SerializedName("Data")
    private List<ReadForMyDataEntity> readForMyDataEntityList;


    public List<ReadForMyDataEntity> getReadForMyDataEntityList() {
        return readForMyDataEntityList;
    }

    public void setReadForMyDataEntityList(List<ReadForMyDataEntity> readForMyDataEntityList) {
        this.readForMyDataEntityList = readForMyDataEntityList;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }
}
