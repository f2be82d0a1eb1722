package com.alnolin.commonbase.bean;

import java.io.Serializable;

/**
 * One picture of a post. Lists of these are handed to ImagePreviewActivity as an Intent extra,
 * so the class stays Serializable.
 */
public class PicItem implements Serializable {
    private String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
