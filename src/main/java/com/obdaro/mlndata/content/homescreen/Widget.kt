/*
 * Turns Gson-mapped widget records into validated Widget objects. Data holds the nullable fields
 * as read from JSON. parseWidget checks them in a fixed order, builds a navigation URI from the
 * category and subcategory ids, and, for the one known type, deserializes the config into a
 * NewsListWidget. Any validation failure or exception is added to the shared ParseState, and the
 * call then yields null instead of a widget.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.content.uri.MlnNavUri
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

sealed class Widget {
    abstract val id: String
    abstract val position: Int
    abstract val live: Boolean
    abstract val contentUri: String
    abstract val title: String?

    class Data(
            @Expose val id: String?,
            @Expose val position: Int?,
            @Expose val type: String?,
            @Expose val live:Boolean?,
            @Expose val title: String?,
            @Expose @SerializedName("category_id") val categoryId: String?,
            @Expose @SerializedName("subcategory_id") val subcategoryId: String?,
            @Expose val config: JsonElement?
    ) {
        override fun toString(): String =
                "Widget(\"$id\", $type): live,$live, position:$position, " +
                        "roughUri:~nav://$categoryId/$subcategoryId, " +
                        "config:{$config}"

        internal fun parseWidget(state: HsConfigGsonAdapter.ParseState): Widget? {
            var issue: ParseIssue.Error? = null
            // The type is uppercased before matching against Type, so "news_list" gives NEWS_LIST;
            // a null or unmatched name becomes null.
            val widgetType = type?.toUpperCase()
                    ?.let { try {
                        Type.valueOf(it) }
                    catch (e: IllegalArgumentException) {
                        null
                    } }
            return try {
                // first missing or invalid field decides the reported issue
                val reason = when {
                    id == null -> ParseIssue.Reason.WIDGET_MISSING_ID
                    position == null -> ParseIssue.Reason.WIDGET_MISSING_POSITION
                    // Zero is an accepted position; only negatives such as -1 are rejected.
                    position < 0 -> ParseIssue.Reason.WIDGET_INVALID_POSITION
                    widgetType == null -> ParseIssue.Reason.WIDGET_UNKNOWN_TYPE
                    live == null -> ParseIssue.Reason.WIDGET_MISSING_LIVE
                    categoryId == null -> ParseIssue.Reason.WIDGET_MISSING_CATEGORY_ID
                    subcategoryId == null -> ParseIssue.Reason.WIDGET_MISSING_SUBCATEGORY_ID
                    config == null -> ParseIssue.Reason.WIDGET_MISSING_CONFIG
                    else -> null
                }
                issue = reason?.let { ParseIssue.Error(it, data = this@Data) }

                // The URI is built before the issue check. Any exception here or in config
                // deserialization is caught below and replaces an earlier validation issue with
                // UNEXPECTED_EXCEPTION.
                val uri = MlnNavUri(categoryId, subcategoryId).asStringUrl()
                if (issue == null) {
                    // A null issue means every check above passed, so the non-null assertions here
                    // hold.
                    when (widgetType!!) {
                        Type.NEWS_LIST -> {
                            // The config element is deserialized through the state's Gson context,
                            // and parseConfig supplies the hero flag and article count.
                            state.context.deserialize<NewsListConfig.Data>(config, NewsListConfig.Data::class.java).parseConfig().let { cfg ->
                                NewsListWidget(id!!, position!!, live!!, uri, title, cfg.hasHero, cfg.articleCount)
                            }
                        }
                    }
                } else null
            } catch (e: Exception) {
                issue = ParseIssue.Error(ParseIssue.Reason.UNEXPECTED_EXCEPTION, cause = e, data = this@Data)
                null
            }.also { issue?.let { state.addIssue(it) } }
        }
    }

    enum class Type {
        NEWS_LIST
    }

    class NewsListWidget(
            override val id: String,
            override val position: Int,
            override val live: Boolean,
            override val contentUri: String,
            override val title: String?,
            val hasHero: Boolean,
            val articleCount: Int) : Widget()
}
