package com.oblalor.android.jujiabibei.activities;

/**
 * Sub-category choice of the publish tab: started by SLNavigation.itemClickPublish with
 * "fragment_class" = SLSelectSubCategoryFragment, "title" and the Serializable "category", which
 * SLFragmentActivity hands to the fragment as its arguments.
 */
public class SLSelectSubCategoryActivity extends SLFragmentActivity {
}
