/*
 * Public-field holder for a web search result: the target category and subcategory ids and names,
 * a jump flag, a tag name and URL, and per-category summaries.
 */
package com.oblalor.android.data.datamodel;

import java.util.Vector;

public class WebSearchQueryIRResponse {
    public int jumpCategoryId;
    public int jumpSubcategoryId;

    public Vector<GJCategorySummary> webSearchCounts;
	public String  tagName;
	public String  tagUrl;
	public boolean jump;
	public String jumpCategoryName;
	public String jumpSubcategoryName;
}
