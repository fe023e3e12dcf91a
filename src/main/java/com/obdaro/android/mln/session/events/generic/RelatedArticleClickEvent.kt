/*
 * Records a related-article click as a Navigation event labelled with the subcategory name and
 * article label, e.g. "Sports/Match report", and reports it to Firebase as selected
 * related-article content.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.mlndata.content.Subcategory
import org.threeten.bp.Instant

class RelatedArticleClickEvent(timestamp: Instant, subcat: Subcategory, label: String)
    : GenericRecordableEvent(timestamp, "Navigation", "Related Article Click", "${subcat.name}/$label"),
        FirebaseEvents.SelectContent {
    override val contentId: String = eventLabel
    override val contentType: FirebaseEvents.SelectContent.Type = FirebaseEvents.SelectContent.Type.RELATED_ARTICLE
}
