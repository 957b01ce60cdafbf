/*
 * Replacement for the tree-view library the app's file browser was built on, which no
 * registry here serves: the nodes, binders and adapter the app's tree rows call.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree view: its content, its children and whether they are shown.
 */
public class TreeNode<T extends TreeItem> {

    private final T value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded;

    public TreeNode(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public TreeNode<T> addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    List<TreeNode> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    void toggle() {
        expanded = !expanded;
    }

    /** 0 for a root. */
    int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }
}
