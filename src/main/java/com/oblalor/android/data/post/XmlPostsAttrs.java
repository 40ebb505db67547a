/*
 * Holds fixed tag and attribute strings, such as "Template", "item" and "microCategory", as shared
 * constants for XML handling in the post data package.
 */
package com.oblalor.android.data.post;

/**
 * Fields in an interface are implicitly public static final. A lookup by any of these strings
 * matches only that exact text, including its case and spelling.
 */
public interface XmlPostsAttrs {
    public final static String LABEL_TEMPLATE = "Template";

    public final static String LABEL_VALUES = "values";

    public final static String LABEL_ITEM = "item";

    public final static String ATTR_MICROCATEGORY = "microCategory";

    public final static String ATTR_ID = "id";

    public final static String ATTR_NAME = "name";

    public final static String ATTR_FORMAT = "format";

    public final static String ATTR_LABEL = "label";

    public final static String ATTR_TYPE = "type";

    public final static String ATTR_CATEGORY = "category";

    public final static String ATTR_SPECILA = "special";

    public final static String ATTR_VALUE = "value";

    public final static String ATTR_KEY = "key";

    public final static String ATTR_SEPERATOR = "seperator";

    public final static String ATTR_ITEM_TYPE = "itemType";
}
