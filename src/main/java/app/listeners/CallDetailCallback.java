package app.listeners;

import java.util.Date;

/**
 * Implemented by the call detail activity: the detail page assigned the call to a person, or
 * removed the assignment.
 */
public interface CallDetailCallback {
    void onAssigned(String assignId, String assignName, Date targetDate);

    void onAssignRemoved();
}
