/*
 * Node of the tree that LDKTreeView browses: a name, an ordered child list and an optional
 * payload, where a node holding a payload is treated as a leaf.
 */
package com.valnetec.android.sco.utils.widgets.treeview;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    String mName;
    List<TreeNode> mChildren = new ArrayList<>();

    Object mObj;

    public void setName(@NonNull String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Refuses children once a payload is set, throwing IllegalStateException.
     */
    public void addChild(@NonNull TreeNode treeNode) {
        checkLegal();
        mChildren.add(treeNode);
    }

    private void checkLegal() {
        if (mObj != null) {
            throw new IllegalStateException("mObj is not null");
        }
        if (mChildren == null) {
            mChildren = new ArrayList<>();
        }
    }

    /**
     * Names follow child order, so a spinner index maps straight back through getTreeNodeAt.
     */
    public List<String> getChildrenNameList() {
        List<String> names = new ArrayList<>();
        for (TreeNode treeNode : mChildren) {
            names.add(treeNode.getName());
        }

        return names;
    }

    public int getChildrenCount() {
        return mChildren.size();
    }

    @NonNull
    public TreeNode getTreeNodeAt(int position) {
        // Positions out of range throw IndexOutOfBoundsException from the list.
        return mChildren.get(position);
    }

    public Object getObj() {
        return mObj;
    }

    public void setObj(@NonNull Object obj) {
        mObj = obj;
    }
}
