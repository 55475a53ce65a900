package io.mpos.accessories.vipa.obfuscated;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Edits key=value text. Lines whose key matches are replaced, and keys that match no line are
 * appended at the end.
 */
public final class ConfigurationFileEditor {
    private final String source;
    private final Map<String, String> replacements;

    private ConfigurationFileEditor(String source) {
        this.source = source;
        this.replacements = new HashMap<>();
    }

    /**
     * @param source NOT NULL
     * @return a new {@code ConfigurationFileEditor} operating on the specified {@code source} string
     */
    public static ConfigurationFileEditor of(String source) {
        return new ConfigurationFileEditor(source);
    }

    /**
     * @return this
     */
    public final ConfigurationFileEditor withReplacements(Map<String, String> replacements) {
        // For a key given in several calls, the last value wins.
        this.replacements.putAll(replacements);
        return this;
    }

    /**
     * @return the changed source.
     */
    public final String render() {
        // The output uses CRLF if the source contains any, otherwise LF. Every line, the last
        // included, ends with it.
        String newLine = this.source.contains("\r\n") ? "\r\n" : "\n";

        Set<Map.Entry<String, String>> entries = new LinkedHashSet<>(this.replacements.entrySet());
        List<Map.Entry<String, String>> foundEntries = new LinkedList<>();

        StringBuilder builder = new StringBuilder();
        try (Scanner scanner = new Scanner(this.source)) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                Map.Entry<String, String> entry = findMatchingEntry(line, entries);
                if (entry != null) {
                    line = formatLine(entry.getKey(), entry.getValue());
                    foundEntries.add(entry);
                }
                builder.append(line).append(newLine);
            }
        }

        // Removing from the copied entry set leaves this editor's map intact, so
        // only keys that never matched are appended.
        entries.removeAll(foundEntries);
        for (Map.Entry<String, String> entry : entries) {
            builder.append(formatLine(entry.getKey(), entry.getValue())).append(newLine);
        }

        return builder.toString();
    }

    /**
     * @return the {@link Map.Entry} which key matches at the beginning of the specified {@code line} or {@code null}
     */
    private static Map.Entry<String, String> findMatchingEntry(String line, Set<Map.Entry<String, String>> entries) {
        for (Map.Entry<String, String> entry : entries) {
            // Whitespace is ignored, so " a = 1" matches key "a". The trailing "=" keeps key "a"
            // from matching "ab=1". A replaced line loses its original spacing.
            if (line.replaceAll("[\\s]", "").startsWith(entry.getKey() + "=")) {
                return entry;
            }
        }
        return null;
    }

    private static String formatLine(String key, String value) {
        return String.format("%s=%s", key, value);
    }
}
