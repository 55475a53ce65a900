/*
 * Builds a Jackson ObjectMapper that reads JSON floating-point numbers as BigDecimal, leaves null
 * properties out of written JSON, and formats dates as year-month-day.
 */
package io.sydatra.payserver.bridge.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

/**
 * Jackson Utils
 */
public class ObjectMapperFactory {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");;

    public static ObjectMapper createP3ObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Every mapper created here shares this one static format instance.
        objectMapper.setDateFormat(dateFormat);
        return objectMapper;
    }
}
