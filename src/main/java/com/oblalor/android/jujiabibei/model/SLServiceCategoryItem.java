/*
 * Serializable grouping of a category name with its list of SLServiceItem entries.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLServiceCategoryItem implements Serializable {

    public static final long serialVersionUID = -4899452726203839418L;

    public String category_name;
    public ArrayList<SLServiceItem> serviceItems;

    /**
     * ArrayList.toString calls each SLServiceItem's toString; a null list prints as null.
     */
    @Override
    public String toString() {
        return "SLServiceCategoryItem{" +
                "category_name='" + category_name + '\'' +
                ", serviceItems=" + serviceItems +
                '}';
    }
}
