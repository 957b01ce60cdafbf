/*
 * Replacement for the tree-view library the app's file browser was built on, which no
 * registry here serves: the nodes, binders and adapter the app's tree rows call.
 */
package app.tree;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and fills the rows of one layout in the tree view.
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements TreeItem {

    public abstract VH createViewHolder(View itemView);

    public abstract void bindViewHolder(VH holder, int position, TreeNode node);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
