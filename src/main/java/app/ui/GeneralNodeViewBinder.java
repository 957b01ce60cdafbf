/*
 * Binds GeneralNode items in a tree. Each row shows the record's name and an arrow that turns for
 * expanded nodes and is hidden for leaves. Taps on the name go to the GeneralNodeClickListener
 * with the node; this binder never changes whether a node is expanded.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.GeneralNodeClickListener;
import app.tree.TreeNode;
import app.tree.TreeViewBinder;
import valvotec.b2d.R;

public class GeneralNodeViewBinder extends TreeViewBinder<GeneralNodeViewBinder.GeneralNodeViewHolder> {

    private GeneralNodeClickListener listener;

    public GeneralNodeViewBinder(GeneralNodeClickListener listener){
        this.listener = listener;
    }

    public class GeneralNodeViewHolder extends TreeViewBinder.ViewHolder {
        private ImageView arrow;
        private TextView name;


        public GeneralNodeViewHolder(View rootView) {
            super(rootView);
            this.arrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
            this.name = (TextView) rootView.findViewById(R.id.tv_name);
        }

        public ImageView getArrow(){
            return arrow;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dir;
    }

    @Override
    public void bindViewHolder(GeneralNodeViewHolder holder, int position, TreeNode node) {
        // Rotation and icon are reset on every bind because holders are reused across nodes. The
        // arrow is turned 90 degrees clockwise for an expanded node and left unturned otherwise.
        holder.arrow.setRotation(0);
        holder.arrow.setImageResource(R.mipmap.ic_keyboard_arrow_right_black_18dp);
        int rotateDegree = node.isExpanded() ? 90 : 0;
        holder.arrow.setRotation(rotateDegree);
        // The cast requires the node's value to be a GeneralNode.
        final GeneralNode dirNode = (GeneralNode) node.getValue();
        holder.name.setText(dirNode.general.getName());
        // Only the name text reacts to taps, and the listener receives the GeneralNode rather than
        // the TreeNode.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dirNode);
            }
        });
        // INVISIBLE keeps the arrow's space, so leaf names stay aligned with their siblings.
        if (node.isLeaf()) {
            holder.arrow.setVisibility(View.INVISIBLE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public GeneralNodeViewHolder createViewHolder(View itemView) {
        return new GeneralNodeViewHolder(itemView);
    }
}
