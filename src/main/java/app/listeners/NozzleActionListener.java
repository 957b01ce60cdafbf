package app.listeners;

/**
 * A nozzle row was tapped (edit it) or long-pressed (delete it); the row's nozzle is passed.
 */
public interface NozzleActionListener {
    void onNozzleClick(Object nozzle);

    void onNozzleLongClick(Object nozzle);
}
