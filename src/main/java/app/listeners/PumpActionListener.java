package app.listeners;

/**
 * A pump row's face card ("A" or "B") was tapped, or the row was long-pressed (delete the pump).
 */
public interface PumpActionListener {
    void onFaceClick(String face, Object pump);

    void onPumpLongPress(Object pump);
}
