/*
 * Deserializes a HomescreenConfiguration in two stages: Gson first fills the raw Data, then each
 * page is turned into a section. One ParseState per call gathers issues from every section and
 * widget. Pages that fail are dropped, and the issues are returned together with the sections that
 * passed.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class HsConfigGsonAdapter : JsonDeserializer<HomescreenConfiguration> {

    /**
     * Created once per deserialize call and passed down to every section and widget parse; issues
     * keep the order in which they were added.
     */
    internal data class ParseState(
        val context: JsonDeserializationContext,
        val issues: MutableList<ParseIssue> = mutableListOf()
    ) {
        /**
         * Any throwable is recorded with reason UNEXPECTED_EXCEPTION.
         */
        fun addIssue(throwable: Throwable, data: Any? = null) {
            issues += ParseIssue(ParseIssue.Reason.UNEXPECTED_EXCEPTION, data, throwable)
        }

        fun addIssue(
            error: ParseIssue.Error
        ) {
            issues.add(ParseIssue(error.reason, error.data, error.cause))
        }

        fun addIssue(
            reason: ParseIssue.Reason,
            data: Any? = null,
            cause: Throwable? = null
        ) {
            issues.add(ParseIssue(reason, data, cause))
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): HomescreenConfiguration {
        val state = ParseState(context)
        // Asks for Data rather than HomescreenConfiguration, so this adapter is not called again
        // for the same JSON.
        val data: HomescreenConfiguration.Data = context.deserialize<HomescreenConfiguration.Data>(
            json,
            HomescreenConfiguration.Data::class.java
        )
        val sections: List<HomescreenSection>? =
            data.pages?.asSequence()?.mapNotNull { it.parseSection(state) }?.toList()
        // A missing pages list gives no sections, but the issues are still returned.
        return HomescreenConfiguration(sections ?: emptyList(), state.issues)
    }

    companion object {
        @JvmStatic
        fun adapt(builder: GsonBuilder): GsonBuilder {
            return builder.registerTypeAdapter(
                HomescreenConfiguration::class.java,
                HsConfigGsonAdapter()
            )
        }
    }
}
