package app.listeners;

/**
 * A row of a picker list was tapped; the row's item is passed.
 */
public interface ItemSelectListener {
    void onItemSelected(Object item);
}
