/*
 * Tests parsing of the feature page by HomescreenConfiguration from a file and from a string. A
 * missing file throws, while unreadable JSON gives an error config with no pages and exactly one
 * issue that has a cause. Invalid sections and widgets are each dropped with a ParseIssue naming
 * the reason, in document order, while parsing goes on with the rest.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.JsonSyntaxException
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.homescreen.ParseIssue.Reason
import com.obdaro.mlndata.content.uri.MlnNavUri
import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class HomescreenConfigurationTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun createFromFileReadsTheFeaturePage() {
        // Reads the same feature page file that the stub server serves.
        val config = HomescreenConfiguration.createFromFile(
            StubServerRule.ROOT.resolve("stubs/server/data/featurepage/v1/prod/mln.json").toFile())

        assertEquals(emptyList<ParseIssue>(), config.errors)
        val section = config.pages.single()
        assertEquals(HomescreenSection.Type.OVERLAY, section.type)
        val widget = section.widgets.first() as Widget.NewsListWidget
        assertEquals(1, widget.position)
        // The widget's content URI parses back to category "news" and subcategory "news-local".
        assertEquals(MlnNavUri("news", "news-local"), MlnNavUri.parseUri(widget.contentUri))
    }

    @Test
    fun createFromFileThrowsForAMissingFileAndGivesAnErrorConfigForABadOne() {
        val missing = File(folder.root, "missing.json")
        // A missing file throws rather than giving an error config, unlike a file with bad
        // content.
        assertTrue(runCatching { HomescreenConfiguration.createFromFile(missing) }.exceptionOrNull() is FileNotFoundException)

        // "pages" is a number rather than an array, so the whole document becomes an error config.
        val bad = folder.newFile("bad.json").apply { writeText("{\"pages\": 5}") }
        assertErrorConfig(HomescreenConfiguration.createFromFile(bad))
    }

    @Test
    fun createFromStringGivesAnErrorConfigForMalformedJson() {
        val config = HomescreenConfiguration.createFromString("{\"pages\": [")
        assertErrorConfig(config)
        assertTrue(config.errors[0].cause is JsonSyntaxException)
    }

    @Test
    fun sectionIssuesDropTheSectionAndKeepParsingTheRest() {
        // Each of the first five sections breaks one rule: no name, an unknown type, position -1,
        // no type, and no live flag. "ok" shows that the type ignores case and that live false
        // still keeps the section.
        val config = HomescreenConfiguration.createFromString("""{"pages": [
            {"type": "overlay", "live": true, "position": 0, "icon": "i"},
            {"name": "a", "type": "carousel", "live": true, "position": 0, "icon": "i"},
            {"name": "b", "type": "overlay", "live": true, "position": -1, "icon": "i"},
            {"name": "c", "live": true, "position": 0, "icon": "i"},
            {"name": "d", "type": "overlay", "position": 0},
            {"name": "ok", "type": "Overlay", "live": false, "position": 3, "icon": "i"}]}""")

        // The reasons come in the order of the sections that caused them.
        assertEquals(listOf(Reason.SECTION_MISSING_NAME, Reason.SECTION_UNKNOWN_TYPE,
            Reason.SECTION_INVALID_POSITION, Reason.SECTION_MISSING_TYPE, Reason.SECTION_MISSING_LIVE),
            config.errors.map { it.reason })
        assertTrue(config.errors.all { it.data != null })
        assertEquals("ok", config.pages.single().name)
        // A section without content_blocks has no widgets.
        assertTrue(config.pages.single().widgets.isEmpty())
        // Issues alone do not make an error config: this one has five, yet isErrorConfig is false.
        assertFalse(HomescreenConfiguration.isErrorConfig(config))
    }

    @Test
    fun widgetIssuesDropTheWidgetAndKeepItsSection() {
        /** A valid widget but for the fields given; a null value drops the field. */
        fun widget(vararg fields: Pair<String, String?>) = (mapOf("id" to "\"w\"", "position" to "1",
            "type" to "\"news_list\"", "live" to "true", "category_id" to "\"c\"", "subcategory_id" to "\"s\"",
            "config" to "{\"hero\": true, \"article_count\": 0}") + fields)
            .mapNotNull { (key, value) -> value?.let { "\"$key\": $it" } }.joinToString(", ", "{", "}")
        // The first six widgets each break one rule. The last shows that the type ignores case and
        // that a title is taken.
        val config = HomescreenConfiguration.createFromString("""{"pages": [
            {"name": "home", "type": "overlay", "live": true, "position": 0, "icon": "i", "content_blocks": [
            ${widget("id" to null)}, ${widget("position" to "-1")}, ${widget("type" to "\"banner\"")},
            ${widget("subcategory_id" to null)}, ${widget("config" to null)},
            ${widget("config" to "{\"hero\": true, \"article_count\": \"many\"}")},
            ${widget("id" to "\"ok\"", "type" to "\"News_List\"", "title" to "\"T\"")}]}]}""")

        // An article_count of "many" fails as a JSON syntax error and is reported as
        // UNEXPECTED_EXCEPTION, not as its own reason.
        assertEquals(listOf(Reason.WIDGET_MISSING_ID, Reason.WIDGET_INVALID_POSITION, Reason.WIDGET_UNKNOWN_TYPE,
            Reason.WIDGET_MISSING_SUBCATEGORY_ID, Reason.WIDGET_MISSING_CONFIG, Reason.UNEXPECTED_EXCEPTION),
            config.errors.map { it.reason })
        assertTrue(config.errors.last().cause is JsonSyntaxException)
        val widget = config.pages.single().widgets.single() as Widget.NewsListWidget
        // The config's article_count of 0 comes out as articleCount 1.
        assertEquals(listOf("ok", "T", true, 1), listOf(widget.id, widget.title, widget.hasHero, widget.articleCount))
        // The content URI is built from category_id "c" and subcategory_id "s".
        assertEquals(MlnNavUri("c", "s"), MlnNavUri.parseUri(widget.contentUri))
    }

    /**
     * An error config has no pages and exactly one issue that carries a cause.
     */
    private fun assertErrorConfig(config: HomescreenConfiguration) {
        assertTrue(HomescreenConfiguration.isErrorConfig(config))
        assertTrue(config.pages.isEmpty())
        assertTrue(config.errors.single().cause != null)
    }
}
