package io.mpos.shared.helper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one process-wide map from a file name to the File where it is cached; adding a name again
 * replaces its location, and an unknown name gives null.
 */
public class CacheHelper {
    private static final CacheHelper INSTANCE = new CacheHelper();

    Map<String, File> mCache = new HashMap<>();

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    public void addCachedFile(final String fileName, final File pathOfFile) {
       mCache.put(fileName, pathOfFile);
    }

    public File getLocation(final String fileName) {
       return mCache.get(fileName);
    }
}
