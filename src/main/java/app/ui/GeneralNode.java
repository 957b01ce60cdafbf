/*
 * A tree item wrapping a General record, drawn with the item_dir layout. The binder reads the
 * record's name through the public field.
 */
package app.ui;

import app.tree.TreeItem;
import valvotec.b2d.R;
import valvotec.model.General;

public class GeneralNode implements TreeItem {
    public General general;

    public GeneralNode(General general) {
        this.general = general;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dir;
    }


}
