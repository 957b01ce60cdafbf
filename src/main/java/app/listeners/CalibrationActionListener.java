package app.listeners;

/**
 * A calibration row's print, nozzles or remove button was tapped; the row's calibration is passed.
 */
public interface CalibrationActionListener {
    void onPrintClick(Object calibration);

    void onNozzlesClick(Object calibration);

    void onRemoveClick(Object calibration);
}
