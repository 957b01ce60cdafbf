package app.listeners;

/**
 * A row of a list was clicked; the row's item is passed, or null where the adapter says the row
 * cannot be chosen.
 */
public interface CallClickListener {
    void onClick(Object item);
}
