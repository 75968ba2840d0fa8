package com.callalin.core_ktx.localization;

/**
 * The locales and countries the SDK knows, with their codes.
 */
public class NXPLocale {
    public enum LOCALE {
        KO_KR("ko_KR"), EN_US("en_US"), JA_JP("ja_JP"), ZH_CN("zh_CN"), ZH_TW("zh_TW"), TH_TH("th_TH"),
        DE_DE("de_DE"), FR_FR("fr_FR"), ES_ES("es_ES"), IT_IT("it_IT"), PT_BR("pt_BR"), PT_PT("pt_PT"),
        RU_RU("ru_RU"), TR_TR("tr_TR"), VI_VN("vi_VN"), ID_ID("id_ID"), HI_IN("hi_IN"), AR_EG("ar_EG");

        private final String localeCode;

        LOCALE(String localeCode) {
            this.localeCode = localeCode;
        }

        public String getLocaleCode() {
            return localeCode;
        }

        /**
         * The number a native engine knows the locale by: its position in this list.
         */
        public int getLocaleCodeNumber() {
            return ordinal();
        }
    }

    public enum COUNTRY {
        Korea("KR"), UnitedStates("US"), Japan("JP"), China("CN"), Taiwan("TW"), Thailand("TH"),
        Germany("DE"), France("FR"), Spain("ES"), Italy("IT"), Brazil("BR"), Portugal("PT"),
        Russia("RU"), Turkey("TR"), Vietnam("VN"), Indonesia("ID"), India("IN"), Egypt("EG");

        private final String countryCode;

        COUNTRY(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        /**
         * The number a native engine knows the country by: its position in this list.
         */
        public int getCountryCodeNumber() {
            return ordinal();
        }
    }

    /**
     * The locale of a code such as "ko_KR" or "ko-KR"; a known language with another country gives
     * that language's first locale, anything else gives EN_US.
     */
    public static LOCALE getLocaleCode(String code) {
        String normalized = code == null ? "" : code.replace('-', '_');
        String language = normalized.split("_")[0];
        LOCALE byLanguage = null;
        for (LOCALE locale : LOCALE.values()) {
            if (normalized.toLowerCase().startsWith(locale.localeCode.toLowerCase())) {
                return locale;
            }
            if (byLanguage == null && locale.localeCode.split("_")[0].equalsIgnoreCase(language)) {
                byLanguage = locale;
            }
        }
        return byLanguage != null ? byLanguage : LOCALE.EN_US;
    }

    /**
     * The locale of [number] as getLocaleCodeNumber gives it; an unknown number gives EN_US.
     */
    public static LOCALE getLocaleFromCodeNumber(int number) {
        return number >= 0 && number < LOCALE.values().length ? LOCALE.values()[number] : LOCALE.EN_US;
    }

    /**
     * The country of [number] as getCountryCodeNumber gives it; an unknown number gives UnitedStates.
     */
    public static COUNTRY getCountryFromCodeNumber(int number) {
        return number >= 0 && number < COUNTRY.values().length ? COUNTRY.values()[number] : COUNTRY.UnitedStates;
    }

    /**
     * The country of a code such as "KR"; one the SDK does not know gives UnitedStates.
     */
    public static COUNTRY getCountryCode(String code) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.countryCode.equalsIgnoreCase(code)) {
                return country;
            }
        }
        return COUNTRY.UnitedStates;
    }
}
