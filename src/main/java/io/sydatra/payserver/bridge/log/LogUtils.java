/*
 * Writes incoming JSON frames to an SLF4J logger at info level, each with a text prefix. A frame
 * that contains the quoted LOGIN_MERCHANT_REQUEST token gets the login prefix, and the value of
 * its first merchantSecret field is replaced with the same number of X characters before logging.
 * Every other frame is logged unchanged.
 */
package io.sydatra.payserver.bridge.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class LogUtils {

    public static final Pattern LOGIN_PATTERN = Pattern.compile("\"LOGIN_MERCHANT_REQUEST\"");
    /**
     * Group 1 captures the text between the value's quotes. That text cannot contain a quote
     * character, so the match stops at the first one.
     */
    private static final Pattern SECRET_PATTERN = Pattern.compile("\"merchantSecret\"[\\s]*:[\\s]*\"([^\\\"]*)\"");
    private static final String PASSWORD_MASK = "X";
    private static final String LOG_FRAME_PREFIX = "We got a frame: ";
    private static final String LOG_LOGIN_FRAME_PREFIX = "We got a login frame: ";

    public static final void logFrame(Logger logger, String jsonMessage) {
        boolean isLoginMessage = LOGIN_PATTERN.matcher(jsonMessage).find();

        StringBuilder loggedJson = new StringBuilder(jsonMessage);
        if (isLoginMessage) {
            loggedJson = getMaskedLoginFrame(loggedJson);
            loggedJson = new StringBuilder(LOG_LOGIN_FRAME_PREFIX).append(loggedJson);
        } else {
            loggedJson = new StringBuilder(LOG_FRAME_PREFIX).append(jsonMessage);
        }

        logger.info(loggedJson.toString());
    }

    public static StringBuilder getMaskedLoginFrame(StringBuilder jsonMessage) {
        Matcher secretMatcher = SECRET_PATTERN.matcher(jsonMessage);
        if (secretMatcher.find()) {
            int startSecret = secretMatcher.start(1);
            int stopSecret = secretMatcher.end(1);

            StringBuilder maskedFrame = new StringBuilder();
            // For "merchantSecret":"abc", group 1 spans three characters, so the result is
            // everything up to the opening quote, then XXX, then everything from the closing quote
            // onward.
            maskedFrame.append(jsonMessage.substring(0, startSecret)).append(maskPassword(stopSecret - startSecret)).append(jsonMessage.substring(stopSecret, jsonMessage.length()));
            return maskedFrame;
        }
        // When no secret field is found, the same builder is returned without changes.
        return jsonMessage;
    }

    public static String maskPassword(int passwordLength) {
        StringBuilder newMaskedPassword = new StringBuilder("");
        for (int i = 0; i < passwordLength; i++) {
            newMaskedPassword.append(PASSWORD_MASK);
        }
        return newMaskedPassword.toString();
    }
}
