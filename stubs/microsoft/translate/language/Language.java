// Stand-in for the Microsoft Translator client's Language (repackaged microsoft-translator-java-api): the target languages the code asks for.
package microsoft.translate.language;

public enum Language {
    ENGLISH("en"),
    CHINESE_SIMPLIFIED("zh-CHS"),
    FRENCH("fr");

    private final String mCode;

    Language(String code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
