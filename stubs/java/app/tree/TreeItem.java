/*
 * Replacement for the tree-view library the app's file browser was built on, which no
 * registry here serves: the nodes, binders and adapter the app's tree rows call.
 */
package app.tree;

/**
 * Content of a tree row: the layout it is shown with.
 */
public interface TreeItem {
    int getLayoutId();
}
