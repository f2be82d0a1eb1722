package com.alnolin.commonbase.bean;

import java.io.Serializable;

/**
 * A local image chosen for a new post. The picker grid ends with one extra tile flagged as the
 * "add" button, which has no picture.
 */
public class PublishImage implements Serializable {
    private String picture;
    private boolean addBtn;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isAddBtn() {
        return addBtn;
    }

    public void setAddBtn(boolean addBtn) {
        this.addBtn = addBtn;
    }
}
