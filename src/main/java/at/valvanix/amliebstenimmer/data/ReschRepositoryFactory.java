/*
 * Creates a new repository on each get call; the private constructor prevents instances.
 */
package at.valvanix.amliebstenimmer.data;

import android.content.Context;

public class ReschRepositoryFactory {
    private ReschRepositoryFactory() {
    }

    public static ReschRepository get(Context context) {
        return new ReschRepositoryImpl(context);
    }
}
