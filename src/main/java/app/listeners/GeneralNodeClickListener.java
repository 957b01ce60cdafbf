package app.listeners;

/**
 * A tree node's name was clicked; the node's content is passed.
 */
public interface GeneralNodeClickListener {
    void onClick(Object node);
}
