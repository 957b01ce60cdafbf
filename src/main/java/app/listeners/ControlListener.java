package app.listeners;

import java.util.List;

import valvotec.model.General;

/**
 * Implemented by the close pages: the control list was gone through; each control's value is "1"
 * when it was done, "0" when not. The list is empty when the call has no controls,
 * and null when the status is saved without the control list.
 */
public interface ControlListener {
    void onControlsCompleted(List<General> controls);
}
