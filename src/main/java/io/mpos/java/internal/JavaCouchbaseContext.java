/*
 * Makes the Couchbase Lite files directory a hidden SDK folder in the user's home directory.
 */
package io.mpos.java.internal;

import com.couchbase.lite.JavaContext;

import java.io.File;

public class JavaCouchbaseContext extends JavaContext {
private static final String SDK_DIRECTORY_NAME = ".com.sydatra.sdk";

	@Override
	public File getFilesDir() {
		String rootDirectoryPath = System.getProperty("user.home");
		return new File(rootDirectoryPath, SDK_DIRECTORY_NAME);
	}
}
