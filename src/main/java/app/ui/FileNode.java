/*
 * A tree item holding a file name, drawn with the item_file layout.
 */
package app.ui;

import app.tree.TreeItem;
import valvotec.b2d.R;

public class FileNode implements TreeItem {
    public String fileName;


    @Override
    public int getLayoutId() {
        return R.layout.item_file;
    }
}
