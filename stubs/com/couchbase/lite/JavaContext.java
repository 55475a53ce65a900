// Stand-in for Couchbase Lite's com.couchbase.lite.JavaContext, which no registry serves here: only
// the member that this project's code calls or overrides.
package com.couchbase.lite;

import java.io.File;

/**
 * The context of a desktop JVM: files go to a "data" folder in the working directory.
 */
public class JavaContext implements Context {

    @Override
    public File getFilesDir() {
        return new File(System.getProperty("user.dir"), "data");
    }
}
