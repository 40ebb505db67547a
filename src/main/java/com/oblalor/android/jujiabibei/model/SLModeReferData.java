/*
 * Serializable choice entry for a form field that also acts as a leaf in an SLTreeNode hierarchy.
 * It exposes its text as the node label and returns no children or data.
 */
package com.oblalor.android.jujiabibei.model;

import com.oblalor.android.jujiabibei.datamodel.SLTreeNode;

import java.io.Serializable;
import java.util.ArrayList;

public class SLModeReferData implements Serializable, SLTreeNode {
    public static final long serialVersionUID = -4899452726203839405L;

    public String id;
    public String text;
    public String value;
    public String tips;
    public String pricePrompt;
    public String priceUrl;
    public String itemId;

    @Override
    public String toString() {
        return "SLModeReferData{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", tips='" + tips + '\'' +
                ", pricePrompt='" + pricePrompt + '\'' +
                ", priceUrl='" + priceUrl + '\'' +
                ", itemId='" + itemId + '\'' +
                '}';
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Returns null, not an empty list, so tree code must null-check before iterating.
     */
    @Override
    public ArrayList<SLTreeNode> getChildren() {
        // leaf node, no children
        return null;
    }

    /**
     * Also returns null, so the entry's fields are reached through the object itself rather than
     * through getData.
     */
    @Override
    public Object getData() {
        return null;
    }
}
