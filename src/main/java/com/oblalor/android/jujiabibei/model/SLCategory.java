/*
 * Serializable category tree node. Each SLCategory holds display text, icon URLs, integer flags, a
 * link type with URL, and its child categories in items, so a whole hierarchy can be built and
 * passed as one object.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 *
 */
public class SLCategory implements Serializable {

    public static final long serialVersionUID = -4899452726203839412L;

    /**
     * 分类ID
     */
    public String id;

    public String title;
    public String shortTitle;
    /**
     * 0不是热点
     */
    public int isHot;
    /**
     * 1是父类
     */
    public int isParent;
    public int isBizArea;
    public int isShowIndex;
    public String statSign;
    public int bgColorID;

    public String iconSelectUrl;
    public String iconUnselectUrl;

    public String listShowType;

    public int linkType;
    /**
     * Values expected in linkType; an unset linkType stays 0, which matches none of these four
     * constants.
     */
    public static final int TYPE_LINK_LIST = 1;
    public static final int TYPE_LINK_RESERVE = 2;
    public static final int TYPE_LINK_WAP = 3;
    public static final int TYPE_LINK_PUBLISH = 4;


    public String linkUrl;

    /**
     * Starts as an empty list, so a leaf category has zero children rather than null unless the
     * field is reassigned. toString recurses into each child.
     */
    public List<SLCategory> items = new ArrayList<>();


    @Override
    public String toString() {
        return "SLCategory{" +
            "id='" + id + '\'' +
            ", title='" + title + '\'' +
            ", shortTitle='" + shortTitle + '\'' +
            ", isHot=" + isHot +
            ", isParent=" + isParent +
            ", isBizArea=" + isBizArea +
            ", isShowIndex=" + isShowIndex +
            ", statSign='" + statSign + '\'' +
            ", bgColorID=" + bgColorID +
            ", iconSelectUrl='" + iconSelectUrl + '\'' +
            ", iconUnselectUrl='" + iconUnselectUrl + '\'' +
            ", listShowType='" + listShowType + '\'' +
            ", linkType=" + linkType +
            "', linkUrl=" + linkUrl +
            "', items='" + items +
            '}';
    }
}
