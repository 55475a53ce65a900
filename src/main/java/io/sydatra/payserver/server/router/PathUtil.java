package io.sydatra.payserver.server.router;

import java.util.Map;
import java.util.regex.Matcher;

public final class PathUtil {

    private PathUtil() {
        // prevent instantiation
    }

    /**
     * This strips leading and trailing slashes only. For example, "//a//b/" becomes "a//b". A null
     * path becomes "".
     */
    public static String sanitizePath(String path) {
        if (path == null) {
            return "";
        }
        return path
                .replaceAll("^/+", "")
                .replaceAll("/+$", "");
    }

    /**
     * This replaces whole ":key" segments only. For example, "users/:id/x" with id=7 gives
     * "users/7/x". Keys go into a regex, so metacharacters in them are interpreted rather than
     * taken literally; values are inserted literally.
     */
    public static String replaceWithParams(String path, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            String k = param.getKey();

            String v = Matcher.quoteReplacement(param.getValue());
            path = path.replaceAll("/:" + k + "/", "/" + v + "/");
            path = path.replaceAll("^:" + k + "/", v + "/");
            path = path.replaceAll("/:" + k + "$", "/" + v);
            path = path.replaceAll("^:" + k + "$", v);
        }
        return path;
    }
}
