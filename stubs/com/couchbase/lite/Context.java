// Stand-in for Couchbase Lite's com.couchbase.lite.Context, which no registry serves here: only the
// member that this project's code calls.
package com.couchbase.lite;

import java.io.File;

/**
 * The platform context of a Couchbase Lite database: where its files live.
 */
public interface Context {

    File getFilesDir();
}
