/*
 * A Dagger-style factory that supplies the storage database name. get() takes a Context from the
 * provider on each call and passes it to provideDatabaseName, which asks StorageConfig for the
 * name. If that name is null, it throws NullPointerException with the given message.
 */
package app.transport.storage;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseNameFactory implements Factory<String> {

    private final Provider<Context> contextProvider;

    public DatabaseNameFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        return provideDatabaseName(contextProvider.get());
    }

    public static DatabaseNameFactory create(Provider<Context> contextProvider) {
        return new DatabaseNameFactory(contextProvider);
    }

    public static String provideDatabaseName(Context context) {
        return Preconditions.checkNotNull(
                StorageConfig.databaseName(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
