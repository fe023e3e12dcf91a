/*
 * Records how far an article was scrolled, as a Google Analytics Navigation event whose value is
 * the scroll count and as Firebase scroll content carrying the same count as its distance.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.obdaro.mlndata.content.SubcategoryType
import com.google.common.base.Optional
import org.threeten.bp.Instant

class ArticleScrollEvent(timestamp: Instant, type: SubcategoryType, name: String, private val scrollCount: Long) : ViewEvent(timestamp, "Scrollable Article"), GoogleAnalyticsEvent, FirebaseEvents.ScrollContent {

    private val label: String = SubcategoryType.getDisplayableName(type) + "/" + name
    override val eventLabel: String get() = label
    override val eventValue: Optional<Long> get() = Optional.of(scrollCount)
    override val eventAction: String get() = "Scrolled Article"
    override val eventCategory: String get() = "Navigation"
    /**
     * Reads label through the eventLabel getter, so this must stay below label's declaration;
     * above it, label would still be null during construction.
     */
    override val contentId: String = eventLabel
    override val contentType: FirebaseEvents.ScrollContent.Type = FirebaseEvents.ScrollContent.Type.ARTICLE
    override val distance: Long = scrollCount
}
