/*
 * Contract for tree nodes: display text, child nodes, and attached data.
 */
package com.oblalor.android.jujiabibei.datamodel;

import java.util.ArrayList;

public interface SLTreeNode {
	String getText();
	ArrayList<SLTreeNode> getChildren();
	Object getData();
}
