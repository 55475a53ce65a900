package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.HashMap;
import java.util.Map;

public final class DisplayHtmlCommand implements ApduCommandSource {

    /**
     * Keyword and image-tag pairs used for VERIFONE_E355_VIPA. addImages walks the rows in order,
     * so row order sets the order of the images in the output.
     */
    private static final String[][] largeIconTemplates = {
            {"processing", "<img src='img/wait.gif'>"},
            {"waiting", "<img src='img/wait.gif'>"},
            {"updating", "<img src='img/wait.gif'>"},
            {"insert", "<img src='img/chip_large.png'>"},
            {"swipe", "<img src='img/swipe_large.png'>"},
            {"present", "<img src='img/tap_large.png'>"},
            {"scan", "<img src='img/scan.png'>"}
    };

    /**
     * Pairs used for VERIFONE_VX820_VIPA and every other accessory type; they differ from the
     * large set only in the chip, swipe and tap images.
     */
    private static final String[][] smallIconTemplates = {
            {"processing", "<img src='img/wait.gif'>"},
            {"waiting", "<img src='img/wait.gif'>"},
            {"updating", "<img src='img/wait.gif'>"},
            {"insert", "<img src='img/chip_small.png'>"},
            {"swipe", "<img src='img/swipe_small.png'>"},
            {"present", "<img src='img/tap_small.png'>"},
            {"scan", "<img src='img/scan.png'>"}
    };

    private DisplayHtmlData displayData;
    private AccessoryType accessoryType;

    public DisplayHtmlCommand(final DisplayHtmlData displayData,
                              final AccessoryType accessoryType) {
        this.displayData = displayData;
        this.accessoryType = accessoryType;
    }

    @Override
    public ApduCommand toApdu() {
        final ConstructedTlv bodyTag =
                new TagMpiVipaTemplateCommand();

        final VipaHtmlResourcePath htmlFile =
                VipaHtmlResourcePath.fromString("display_text.html");
        bodyTag.addItem(htmlFile);

        final String[] text = displayData.getText();
        // Images are resolved before the header because the header's padding depends on whether
        // any image was found.
        final boolean imagePresent = addImages(text, bodyTag);

        final String header = getHeaderText(text, imagePresent);
        if (header != null) {
            bodyTag.addItem(VipaHtmlFieldKey.fromString("header"));
            bodyTag.addItem(VipaHtmlFieldValue.fromString(header));
        }

        final String message = getBodyText(text);
        if (message != null) {
            bodyTag.addItem(VipaHtmlFieldKey.fromString("message"));
            bodyTag.addItem(VipaHtmlFieldValue.fromString(message));
        }

        addFooter(bodyTag);

        final byte[] bodyBytes = bodyTag.serialize();
        return new ApduCommand(
                (byte) 0xD2,
                (byte) 0xE0,
                (byte) 0x00,
                (byte) 0x01,
                bodyBytes
        );
    }

    private void addFooter(final ConstructedTlv bodyTag) {
        // The footer text must be non-null here; an empty string adds no footer fields.
        if (displayData.getFooterText().isEmpty()) {
            return;
        }

        // The pairs come from a HashMap, so their order in the template follows hash iteration
        // rather than the order they were put in.
        final Map<String, String> items = new HashMap<>();
        items.put("footer_bar_enabled", "true");
        items.put("footer_backspace_button_title", displayData.getFooterText());

        for (final Map.Entry<String, String> item : items.entrySet()) {
            bodyTag.addItem(VipaHtmlFieldKey.fromString(item.getKey()));
            bodyTag.addItem(VipaHtmlFieldValue.fromString(item.getValue()));
        }
    }

    /**
     * Returns null for a missing or empty first line. With no image, two newlines are put in
     * front, so "Hello" becomes "\n\nHello".
     */
    private String getHeaderText(final String[] text, final boolean imagePresent) {
        if (text != null
                && text.length > 0
                && text[0] != null
                && text[0].length() != 0) {
            String line = text[0];
            if (!imagePresent) {
                line = "\n\n" + line;
            }
            return line;
        }
        return null;
    }

    /**
     * Needs at least two lines; a null or empty second line means no message field.
     */
    private String getBodyText(final String[] text) {
        if (text != null
                && text.length >= 2
                && text[1] != null
                && text[1].length() != 0) {
            return text[1];
        }
        return null;
    }

    private boolean addImages(final String[] text,
                              final ConstructedTlv bodyTag) {
        // Needs a third line that is non-null and non-empty; otherwise no image field is added and
        // false is returned.
        if (text == null
                || text.length < 3
                || text[2] == null
                || text[2].length() == 0) {
            return false;
        }

        // Lowercasing makes the keyword match case-insensitive. For example, "Insert or Swipe"
        // matches insert and swipe, giving the chip image, four &nbsp; and then the swipe image.
        final String line = text[2]
                .toLowerCase();
        final StringBuilder builder = new StringBuilder();
        String[][] templates;
        switch (accessoryType) {
            case VERIFONE_E355_VIPA:
                templates = largeIconTemplates;
                break;
            case VERIFONE_VX820_VIPA:
                templates = smallIconTemplates;
                break;
            default:
                templates = smallIconTemplates;
        }

        for (final String[] template : templates) {
            final String name = template[0];
            final String image = template[1];

            if (line.contains(name)) {
                if (builder.length() != 0) {
                    builder.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                }
                builder.append(image);
            }
        }

        // If no keyword matched, no image fields are added, so the header gets the newline
        // padding.
        if (builder.length() == 0) {
            return false;
        }

        bodyTag.addItem(VipaHtmlFieldKey.fromString("image"));
        bodyTag.addItem(VipaHtmlFieldValue.fromString(builder.toString()));

        return true;
    }
}
