package app.tree;

/**
 * Content of a tree row: the layout it is shown with.
 */
public interface TreeItem {
    int getLayoutId();
}
