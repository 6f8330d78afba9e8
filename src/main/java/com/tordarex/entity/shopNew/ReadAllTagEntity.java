/*
 * Gson target for a paged tag response: a "Total" count beside a "Data" list of
 * ReadAllTagDataEntity items.
 */
package com.tordarex.entity.shopNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadAllTagEntity {
    /**
     * Total is read separately from the list, so it need not equal the list size; if the key is
     * absent it stays 0.
     */
    @SerializedName("Total")
    private int Total;
    @SerializedName("Data")
    private List<ReadAllTagDataEntity> readAllTagDataEntityList;

    public List<ReadAllTagDataEntity> getReadAllTagDataEntityList() {
        return readAllTagDataEntityList;
    }

    public void setReadAllTagDataEntityList(List<ReadAllTagDataEntity> readAllTagDataEntityList) {
        this.readAllTagDataEntityList = readAllTagDataEntityList;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }
}
