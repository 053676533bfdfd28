/*
 * Maps a Locale to a holiday calendar id of the form language.type, where the type comes from a
 * fixed table keyed by the two-letter country code. The language part is copied from the locale
 * unchanged, so one country gives different ids for different languages. Locales with no country,
 * or with a country missing from the table, yield null, so callers must handle a null id.
 */
package holiday;

import java.util.Locale;

public final class CalendarIdResolver {

    /**
     * Shared instance; the private constructor keeps it the only one, though calendarIdFor is
     * static and needs no instance.
     */
    public static final CalendarIdResolver instance = new CalendarIdResolver();

    private CalendarIdResolver() {
    }

    /**
     * Returns ids such as ja.japanese for Locale("ja", "JP") or en.usa for Locale("en", "US"), the
     * same shape as the ja.japanese prefix HolidayLoader puts into its request path. An empty
     * language still produces an id, e.g. .usa for a locale carrying only the country US.
     */
    public static final String calendarIdFor(Locale locale) {
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // An empty country skips the table and falls through to the final null.
        if (!(country.length() == 0)) {
            String type = null;
            // Each case only sets type; the default returns null at once, so the concatenation
            // below never sees an unset type.
            switch (country) {
                case "JP":
                    type = "japanese";
                    break;
                case "GB":
                    type = "uk";
                    break;
                case "DE":
                    type = "german";
                    break;
                case "FR":
                    type = "french";
                    break;
                case "IT":
                    type = "italian";
                    break;
                case "ES":
                    type = "spain";
                    break;
                case "CN":
                    type = "china";
                    break;
                case "TW":
                    type = "taiwan";
                    break;
                case "HK":
                    type = "hong_kong";
                    break;
                case "KR":
                    type = "south_korea";
                    break;
                case "RU":
                    type = "russian";
                    break;
                case "IN":
                    type = "indian";
                    break;
                case "TH":
                    type = "thai";
                    break;
                case "VN":
                    type = "vietnamese";
                    break;
                case "ID":
                    type = "indonesian";
                    break;
                case "MY":
                    type = "malaysia";
                    break;
                case "SG":
                    type = "singapore";
                    break;
                case "PH":
                    type = "philippines";
                    break;
                case "AU":
                    type = "australian";
                    break;
                case "NZ":
                    type = "new_zealand";
                    break;
                case "BR":
                    type = "brazilian";
                    break;
                case "MX":
                    type = "mexican";
                    break;
                case "CA":
                    type = "canadian";
                    break;
                case "US":
                    type = "usa";
                    break;
                // ZA maps to sa, while SA itself maps to saudiarabian just below; the two are easy
                // to mix up when editing.
                case "ZA":
                    type = "sa";
                    break;
                case "SA":
                    type = "saudiarabian";
                    break;
                case "TR":
                    type = "turkish";
                    break;
                // IL maps to jewish rather than a country-style name; the table values do not
                // follow one naming pattern.
                case "IL":
                    type = "jewish";
                    break;
                case "NL":
                    type = "dutch";
                    break;
                case "SE":
                    type = "swedish";
                    break;
                case "NO":
                    type = "norwegian";
                    break;
                case "FI":
                    type = "finnish";
                    break;
                case "DK":
                    type = "danish";
                    break;
                case "PT":
                    type = "portuguese";
                    break;
                case "GR":
                    type = "greek";
                    break;
                case "PL":
                    type = "polish";
                    break;
                case "IE":
                    type = "irish";
                    break;
                case "AT":
                    type = "austrian";
                    break;
                case "CZ":
                    type = "czech";
                    break;
                case "SK":
                    type = "slovak";
                    break;
                case "HU":
                    type = "hungarian";
                    break;
                case "RO":
                    type = "romanian";
                    break;
                case "BG":
                    type = "bulgarian";
                    break;
                case "HR":
                    type = "croatian";
                    break;
                case "SI":
                    type = "slovenian";
                    break;
                case "LV":
                    type = "latvian";
                    break;
                case "LT":
                    type = "lithuanian";
                    break;
                case "UA":
                    type = "ukrainian";
                    break;
                default:
                    return null;
            }
            // Joins with a dot, e.g. language de and country DE give de.german.
            return lang + "." + type;
        }
        // Reached only when the country is empty.
        return null;
    }
}
