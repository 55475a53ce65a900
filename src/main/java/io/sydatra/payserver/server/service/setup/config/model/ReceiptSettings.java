/*
 * Holds the receipt line length limit as a boxed Integer, so it is null until set.
 */
package io.sydatra.payserver.server.service.setup.config.model;

public class ReceiptSettings {

    private Integer maxLineLength;

    public Integer getMaxLineLength() {
        return maxLineLength;
    }

    public void setMaxLineLength(Integer maxLineLength) {
        this.maxLineLength = maxLineLength;
    }
}
