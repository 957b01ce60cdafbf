package app.transport.storage;

import android.content.Context;

/**
 * Names of the event storage.
 */
final class StorageConfig {

    /** The storage database is named after the app's package. */
    static String databaseName(Context context) {
        return context.getPackageName();
    }
}
