/*
 * Immutable holiday record holding a date string and its summary text.
 */
package holiday;

import kotlin.text.Regex;

public final class Holiday {
    private final String date;
    private final String summary;

    public Holiday(String date, String summary) {
        // Strips every hyphen, so 2024-03-15 is stored as 20240315.
        this.date = new Regex("-").replace(date, "");
        this.summary = summary;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getSummary() {
        return this.summary;
    }
}
