/*
 * Turns a country or currency code into one of five regions.
 */
package net.oblelix.api.model.game

enum class CountryCode {
    JP, US, EU, UK, Other;

    companion object {
        /**
         * Matching is exact and case-sensitive, so null or "gbp" yields Other.
         */
        fun fromString(string: String?) = when (string) {
            "JP", "JPY" -> JP
            "US", "USD" -> US
            "EU", "EUR" -> EU
            "UK", "GB", "GBP" -> UK
            else -> Other
        }
    }
}
