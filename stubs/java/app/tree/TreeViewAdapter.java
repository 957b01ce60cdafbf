/*
 * Replacement for the tree-view library the app's file browser was built on, which no
 * registry here serves: the nodes, binders and adapter the app's tree rows call.
 */
package app.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the roots and the children of expanded nodes as one list, each row indented by its depth
 * and made by the binder of its content's layout. A row click goes to the listener first; unless
 * it takes it, a node with children opens or closes.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTreeNodeListener {
        /** True when the click is handled here and the node must not open or close. */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    private static final int INDENT = 30;
    private final List<TreeNode> shown = new ArrayList<>();
    private final List<? extends TreeViewBinder> binders;
    private OnTreeNodeListener listener;

    public TreeViewAdapter(List<TreeNode> roots, List<? extends TreeViewBinder> binders) {
        this.binders = binders;
        for (TreeNode root : roots) {
            shown.add(root);
            shown.addAll(openDescendants(root));
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getValue().getLayoutId();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final RecyclerView.ViewHolder holder = binder(viewType).createViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                TreeNode clicked = shown.get(at);
                if ((listener == null || !listener.onClick(clicked, holder)) && !clicked.isLeaf()) {
                    toggle(clicked, at);
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TreeNode node = shown.get(position);
        holder.itemView.setPadding(node.getDepth() * INDENT, holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
        binder(node.getValue().getLayoutId()).bindViewHolder(holder, position, node);
    }

    private void toggle(TreeNode node, int position) {
        if (node.isExpanded()) {
            List<TreeNode> open = openDescendants(node);
            shown.subList(position + 1, position + 1 + open.size()).clear();
            node.toggle();
            notifyItemRangeRemoved(position + 1, open.size());
        } else {
            node.toggle();
            List<TreeNode> open = openDescendants(node);
            shown.addAll(position + 1, open);
            notifyItemRangeInserted(position + 1, open.size());
        }
    }

    /** The descendants shown under an expanded node, in list order; none when it is closed. */
    private List<TreeNode> openDescendants(TreeNode node) {
        List<TreeNode> open = new ArrayList<>();
        if (node.isExpanded()) {
            for (Object child : node.getChildren()) {
                open.add((TreeNode) child);
                open.addAll(openDescendants((TreeNode) child));
            }
        }
        return open;
    }

    private TreeViewBinder binder(int layoutId) {
        for (TreeViewBinder binder : binders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("no binder for layout " + layoutId);
    }
}
