/**
 * Chooses the locale once and caches it in currentLocale. resolve parses the Force-Locale
 * application property into a code and matches it against supportedLocales. The codes 7, 28, 31
 * and 38 correspond to the tags that localeName turns back into text. 1 means no match was found,
 * and 2 is returned for "menu" or when nothing matches.
 */
public final class LocaleResolver {
    public static short resolve() {
        // Zero means "not yet resolved". After the first call, the cached value is returned
        // without reading the property again.
        if(currentLocale != 0) {
            return currentLocale;
        } else {
            ShortText forced = new ShortText(AppHost.getAppPropertyText((TextUtil2.toBuffer("Force-Locale"))));
            currentLocale = parseLocale(new ShortText(forced));
            // The "menu" code is returned directly, without matching it against the supported
            // list.
            if(currentLocale == 2) {
                return currentLocale;
            } else if(currentLocale == 1) {
                // defaultLocale returns 1, so this assignment leaves the value unchanged.
                currentLocale =  defaultLocale();
            }
            currentLocale = matchLocale(currentLocale);
            // Handles values of the form "auto-xx". For example, "auto-pl" first parses as "au",
            // which gives 1. The text after index 5, "pl", then gives 28.
            if(currentLocale == 1 && forced.substring(0, 5).contentEquals(TextUtil2.toBuffer("auto-"))) {
                short deviceLocale = parseLocale(forced.substring(5, -1));
                currentLocale = matchLocale(deviceLocale);
            }
            // Anything still unmatched falls back to 2.
            if(currentLocale == 1) {
                currentLocale = 2;
            }
            return currentLocale;
        }
    }

    private static short defaultLocale() {
        return 1;
    }

    private static short supportedCount() {
        return 4;
    }

    public static ShortText localeName(short localeId) {
        // Only the low 12 bits select the name, and any unknown id gives "en".
        localeId &= 0xFFF;
        switch(localeId) {
        case 28:
            return TextUtil2.toBuffer("pl");

        case 31:
            return TextUtil2.toBuffer("ru");

        case 38:
            return TextUtil2.toBuffer("tr");
        case 7:
            return TextUtil2.toBuffer("cs");
        }
        return TextUtil2.toBuffer("en");
    }

    private static short parseLocale(ShortText text) {
        if(text.length() < 2) {
            return 1;
        }
        text.toLowerCase();
        byte separators[] = new byte[3];
        separators[0] = 32;
        separators[1] = 95;
        separators[2] = 45;
        // Removes only the first space, the first underscore and the first hyphen, one of each.
        for(int i = 0; i < separators.length; i++) {
            int index = text.indexOf(separators[i]);
            if(index != -1) {
                text.removeAt(index, 1);
            }
        }

        if(text.contentEquals(TextUtil2.toBuffer("menu"))) {
            return 2;
        }
        // Only the first two letters decide the code. For example, "ru_RU" becomes "ruru", then
        // "ru", which gives 31.
        text.set(text.substring(0, 2));
        if(text.contentEquals(TextUtil2.toBuffer("cs"))) {
            return 7;
        }

        if(text.contentEquals(TextUtil2.toBuffer("pl"))) {
            return 28;
        }

        if(text.contentEquals(TextUtil2.toBuffer("ru"))) {
            return 31;
        }

        if(text.contentEquals(TextUtil2.toBuffer("tr"))) {
            return 38;
        }
        return 1;
    }

    private static short matchLocale(short candidate) {
        short closest = 1;
        // supportedCount returns 4, so the trailing 1 in the array is never compared.
        for(int i = 0; i < supportedCount(); i++) {
            if(candidate == supportedLocales[i]) {
                return supportedLocales[i];
            }
            // An exact match returns at once. A match on the low 12 bits only is kept as the
            // closest, and a later one replaces an earlier one.
            if((candidate & 0xFFF) == (supportedLocales[i] & 0xFFF)) {
                closest = supportedLocales[i];
            }
        }
        return closest;
    }

    public static short supportedLocales[] = {
        7, 28, 31, 38, 1
    };

    public static short currentLocale = 0;

}
