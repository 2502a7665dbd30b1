// Stand-in for the Microsoft Translator client's Translate: the service is gone and no server is here, so every call answers with the service's error text.
package microsoft.translate.translate;

import microsoft.translate.language.Language;

public final class Translate {
    private Translate() {
    }

    /** The callers treat a reply containing "TranslateApiException" as no translation. */
    public static String execute(String text, Language to) {
        return "TranslateApiException: no translation service is reachable (to " + to + ")";
    }
}
