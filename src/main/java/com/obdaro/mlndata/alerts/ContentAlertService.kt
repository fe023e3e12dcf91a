package com.obdaro.mlndata.alerts

import com.google.common.base.Optional
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnUris
import rx.Single

/**
 * The content alert: the text of the latest push message, headed by the name of the push
 * subcategory. Without [includeEarlier], a message that came before this service was made is
 * not shown.
 */
class ContentAlertService(
    private val retriever: ContentRetriever,
    private val pushManager: PushManager,
    includeEarlier: Boolean
) {
    private val earlier = if (includeEarlier) null else pushManager.getLastMessage()

    fun getAlert(): Single<Optional<Alert>> = Single.fromCallable {
        val message = pushManager.getLastMessage()?.takeIf { it !== earlier }
        val title = MlnUris.getSubcategory(retriever, MlnJumpUri(SubcategoryType.PUSH)).firstOrNull()?.name
        Optional.fromNullable(message?.let { Alert(title, it.text) })
    }
}
