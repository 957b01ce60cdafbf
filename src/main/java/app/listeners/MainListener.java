package app.listeners;

/**
 * Implemented by the main activity: the profile photo changed.
 */
public interface MainListener {
    void updateProfileImage(byte[] image);
}
