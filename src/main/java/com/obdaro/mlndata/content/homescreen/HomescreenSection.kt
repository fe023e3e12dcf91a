/*
 * Turns raw section data, as Gson reads it with every field nullable, into a checked
 * HomescreenSection. The section's widgets are parsed first through the shared ParseState. Its
 * required fields are then checked in a fixed order, and the first failure is recorded in that
 * state. A failing section yields null. A passing one is built with its non-null values and the
 * widgets that parsed.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomescreenSection internal constructor(
    val name: String,
    val type: Type,
    val live: Boolean,
    val position: Int,
    val icon: String,
    widgets: List<Widget>
) {
    enum class Type {
        OVERLAY
    }

    val widgets: List<Widget> = widgets

    internal data class Data(

        @Expose
        val name: String?,

        @Expose
        val type: String?,

        @Expose
        val live: Boolean?,

        @Expose
        val position: Int?,

        @Expose
        val icon: String?,

        @Expose
        @SerializedName("content_blocks")
        val widgets: List<Widget.Data>?
    ) {
        override fun toString(): String {
            // trimMargin leaves the header followed by a newline, so each widget lands on its own
            // line before the closing brace.
            var str = """Section("$name", $type) -> live:$live, position:$position, icon:$icon, widgets:{
                |""".trimMargin()
            widgets?.asSequence()?.forEach { str += "${it}\n" }
            str += "}"
            return str
        }

        fun parseSection(state: HsConfigGsonAdapter.ParseState): HomescreenSection? {
            val optionalSectionType: Type? = type?.let {
                try {
                    // Matching ignores case, so "overlay" gives OVERLAY; an unknown name gives
                    // null and is reported below as SECTION_UNKNOWN_TYPE.
                    Type.valueOf(it.toUpperCase())
                } catch (ignored: IllegalArgumentException) {
                    // fine; null will be returned
                    null
                }
            }
            // Widgets are parsed before the section is checked, so their issues reach state even
            // when the section is later rejected; widgets whose parse returns null are dropped.
            val parsedWidgets: List<Widget>? =
                widgets?.asSequence()
                    ?.mapNotNull { it.parseWidget(state) }
                    ?.toList()

            // there was likely a JSON issue or dev error
            val sectionError: ParseIssue.Error? = when {
                type == null -> ParseIssue.Error(ParseIssue.Reason.SECTION_MISSING_TYPE, data = this)
                optionalSectionType == null -> ParseIssue.Error(ParseIssue.Reason.SECTION_UNKNOWN_TYPE, data = this)
                name == null -> ParseIssue.Error(ParseIssue.Reason.SECTION_MISSING_NAME, data = this)
                live == null -> ParseIssue.Error(ParseIssue.Reason.SECTION_MISSING_LIVE, data = this)
                position == null -> ParseIssue.Error(ParseIssue.Reason.SECTION_MISSING_POSITION, data = this)
                position < 0 -> ParseIssue.Error(ParseIssue.Reason.SECTION_INVALID_POSITION, data = this)
                icon == null -> ParseIssue.Error(ParseIssue.Reason.SECTION_MISSING_ICON, data = this)
                else -> null
            }
            sectionError?.also { state.addIssue(it) }

            // Each !! below follows a non-null check in the when above; a missing widget list
            // becomes an empty one.
            return if (sectionError != null) null
            else HomescreenSection(
                    name!!,
                    optionalSectionType!!,
                    live!!,
                    position!!,
                    icon!!,
                    parsedWidgets ?: emptyList()
                )
        }
    }
}
