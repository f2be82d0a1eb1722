package com.alnolin.commonbase.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a popup menu. Rows are built in code or read from server lists, where the id and
 * label come under the catalogue's own keys (dstype_id/dstype_name, ctype_id/type_name).
 */
public class MenuItem2 {
    @SerializedName(value = "id", alternate = {"dstype_id", "ctype_id"})
    private String id;
    @SerializedName(value = "name", alternate = {"dstype_name", "type_name"})
    private String name;
    /**
     * Icon URL; rows without one show no icon.
     */
    private String imgId;

    public String getId() {
        return id;
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgId() {
        return imgId;
    }
}
