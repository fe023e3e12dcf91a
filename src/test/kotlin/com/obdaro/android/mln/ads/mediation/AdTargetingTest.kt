/*
 * Checks AdTargeting as a value: merging advice maps, turning free text into key-safe text,
 * building a targeting from a subcategory, the fixed front-page and app-open targetings, and the
 * loggable summary. The assertions compare whole objects with assertEquals and make changes with
 * copy, so they rely on AdTargeting's field-by-field equality and on copy returning a new instance
 * that leaves the shared constants untouched.
 */
package com.obdaro.android.mln.ads.mediation

import android.location.Location
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdTargetingTest {

    /**
     * A bare Location with only a provider name; the tests check only that this same instance is
     * passed through.
     */
    private val location = Location("test")

    @Test
    fun withAdviceMergesAdviceThenPlacementThenContextAndType() {
        // Keys "p" and AD_CONTEXT also appear in later sources, so the expected map shows which
        // source wins when keys collide.
        val advice = mapOf("k" to "advice", "p" to "advice", AdTargeting.AD_CONTEXT to "advice")
        val targeting = AdTargeting.FRONTPAGE.copy(advice = advice)

        // Trace: "k" keeps "advice", "p" takes "placement", AD_CONTEXT becomes "CATEGORY" from the
        // context id and AD_TYPE becomes "BOX" from the placement id, so the order is advice, then
        // the placement map, then context and type last.
        val merged = targeting.withAdvice(ContextId.CATEGORY, PlacementId.BOX,
            mapOf("p" to "placement", AdTargeting.AD_TYPE to "placement"))

        assertEquals(mapOf("k" to "advice", "p" to "placement", AdTargeting.AD_CONTEXT to "CATEGORY",
            AdTargeting.AD_TYPE to "BOX"), merged.advice)
        // withAdvice leaves the receiver's advice unchanged, so a shared constant such as
        // FRONTPAGE can be used as a base.
        assertEquals(advice, targeting.advice)
    }

    @Test
    fun sanitizeKeepsAsciiLettersAndDigitsAndTurnsEachWhitespaceIntoAnUnderscore() {
        // Each of the two spaces becomes its own underscore, and "!" is dropped.
        assertEquals("Top__Stories", AdTargeting.sanitize("Top  Stories!"))
        // The accented letter is not ASCII, so it is dropped; the tab becomes an underscore and
        // "/" is dropped.
        assertEquals("Caf_News_247", AdTargeting.sanitize("Café\tNews 24/7"))
    }

    @Test
    fun fromSubcategoryTakesTheParentCategoryAndTheAdFlag() {
        val subcategory = Subcategory(id = "news-top", name = "Top Stories", isAdEnabled = false)
        // parent is set after construction because the Category needs the subcategory in its list,
        // so neither object can be built first with the other.
        subcategory.parent = Category(id = "news", name = "News", subcategories = listOf(subcategory))

        val targeting = AdTargeting.fromSubcategory(subcategory, location)

        assertEquals(listOf("news", "News", "news-top", "Top Stories"),
            listOf(targeting.categoryId, targeting.categoryName, targeting.subcategoryId, targeting.subcategoryName))
        assertSame(location, targeting.location)
        assertFalse(targeting.enableAds)
        // The "[DISABLED]-" prefix appears because the subcategory has ads off; context and type
        // print as null because withAdvice was never called.
        assertEquals("[DISABLED]-Targeting(null.null @ News/Top Stories/null)", targeting.toLoggable())
    }

    @Test
    fun frontpageAndAppOpenAreTheFixedTargetingsWithTheLocation() {
        val frontpage = AdTargeting.frontpage(location)
        assertEquals(AdTargeting.FRONTPAGE.copy(location = location), frontpage)
        assertEquals(AdTargeting.APP_OPEN.copy(location = location), AdTargeting.appOpen(location))
        // frontpage(location) works on a copy, so the shared FRONTPAGE constant keeps a null
        // location.
        assertNull(AdTargeting.FRONTPAGE.location)
        assertEquals("Targeting(FRONTPAGE.BOX @ Front Page/Front Page/null)",
            frontpage.withAdvice(ContextId.FRONTPAGE, PlacementId.BOX, emptyMap()).toLoggable())
    }
}
