/*
 * Derives a request's resource path from the device its builder targets. A device of reader1 gives
 * devices/reader1, while a null or empty device gives an empty string.
 */
package io.sydatra.payserver.bridge.model.message.builder;

import io.netty.util.internal.StringUtil;
import io.sydatra.payserver.bridge.model.message.builder.request.DeviceRequestBuilderInteraction;

public final class ResourcePathUtil {

    private ResourcePathUtil() {

    }

    public static String buildResourcePath(DeviceRequestBuilderInteraction requestBuilder) {
        return getResource(requestBuilder);
    }

    private static String getResource(DeviceRequestBuilderInteraction requestBuilder) {
        if (StringUtil.isNullOrEmpty(requestBuilder.getDevice())) {
            return "";
        }

        return "devices/" + requestBuilder.getDevice();
    }
}
