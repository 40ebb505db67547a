/*
 * Serializable data holder for one ad entry: ids, image, title, link and category fields plus
 * integer codes. It has public fields filled by outside code, and its only logic is a toString for
 * logging.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLAdItem implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized SLAdItem data fail to
     * deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = -4899452726203839417L;
    public String id;
    public String image;
    public String title;
    public int type;
    public String firstCategoryId;
    public String secondCategoryId;
    public String navTitle;
    public String employeePuid;
    public String url;
    public int commonObject;
    public int isVertical;

    @Override
    public String toString() {
        return "SLAdItem{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", firstCategoryId='" + firstCategoryId + '\'' +
                ", secondCategoryId='" + secondCategoryId + '\'' +
                ", navTitle='" + navTitle + '\'' +
                ", employeePuid='" + employeePuid + '\'' +
                ", url='" + url + '\'' +
                ", commonObject=" + commonObject +
                ", isVertical=" + isVertical +
                '}';
    }
}
