/*
 * Describes one problem found while parsing widget or section configuration: its reason, the
 * offending data and any underlying exception.
 */
package com.obdaro.mlndata.content.homescreen

data class ParseIssue(
        val reason: Reason,
        val data: Any? = null,
        val cause: Throwable? = null
) {

    enum class Reason {
        ERROR_CONFIG,
        UNEXPECTED_EXCEPTION,

        SECTION_MISSING_NAME,
        SECTION_UNKNOWN_TYPE,
        SECTION_MISSING_TYPE,
        SECTION_MISSING_POSITION,
        SECTION_INVALID_POSITION,
        SECTION_MISSING_LIVE,
        SECTION_MISSING_ICON,

        WIDGET_MISSING_ID,
        WIDGET_MISSING_POSITION,
        WIDGET_INVALID_POSITION,
        WIDGET_UNKNOWN_TYPE,
        WIDGET_MISSING_LIVE,
        WIDGET_MISSING_CATEGORY_ID,
        WIDGET_MISSING_SUBCATEGORY_ID,
        WIDGET_MISSING_CONFIG,

        NEWS_LIST_MISSING_HERO,
        NEWS_LIST_MISSING_ARTICLE_COUNT
    }

    /**
     * Throwable form of an issue whose message is the reason name; widget parsing records this
     * form, carrying the same reason and data, in its parse state.
     */
    class Error(
            val reason: Reason,
            cause: Throwable? = null,
            val data: Any? = null
    ) : Throwable(reason.name, cause)
}
