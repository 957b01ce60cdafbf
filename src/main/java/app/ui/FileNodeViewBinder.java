/*
 * Binds FileNode tree items to rows. createViewHolder makes a holder that looks up tv_name once,
 * and each bind writes the node's file name into it. The layout matches FileNode's item_file.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.tree.TreeNode;
import app.tree.TreeViewBinder;
import valvotec.b2d.R;

public class FileNodeViewBinder extends TreeViewBinder<FileNodeViewBinder.FileNodeViewHolder> {

    public FileNodeViewBinder(){

    }

    public class FileNodeViewHolder extends TreeViewBinder.ViewHolder {
        public TextView nameView;

        public FileNodeViewHolder(View rootView) {
            super(rootView);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_file;
    }

    @Override
    public void bindViewHolder(FileNodeViewHolder holder, int position, TreeNode node) {
        // The cast requires the node's value to be a FileNode; any other value throws
        // ClassCastException.
        FileNode fileNode = (FileNode) node.getValue();
        holder.nameView.setText(fileNode.fileName);
    }

    @Override
    public FileNodeViewHolder createViewHolder(View itemView) {
        return new FileNodeViewHolder(itemView);
    }
}
