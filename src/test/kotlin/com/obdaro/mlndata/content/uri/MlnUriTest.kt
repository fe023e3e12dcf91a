/*
 * Tests how each kind of URI finds subcategories through MlnUris.getSubcategory, using a retriever
 * loaded once from the stub server. A subcategory's nav URI must survive a round trip through its
 * string form. A jump URI finds the subcategories of its type, and a wrapped URI's article filter
 * must survive Java serialization.
 */
package com.obdaro.mlndata.content.uri

import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.util.Subcategories
import com.obdaro.mlndata.network.OkNetwork
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MlnUriTest {
    companion object {
        @ClassRule
        @JvmField
        val server = StubServerRule()

        /**
         * Lazy, so the config is loaded on first use inside a test, after the class rule has
         * started the server. It is then shared by all tests.
         */
        private val retriever by lazy {
            ContentRetriever.load(OkNetwork(OkHttpClient()), StubServerRule.BASE_URL, "mln").toBlocking().value()
        }
    }

    @Test
    fun eachSubcategorysUriFindsItThroughItsStringForm() {
        for (subcategory in retriever.categories.flatMap { it.subcategories }) {
            // The cast requires each subcategory's URI to be a nav URI; its string form is parsed
            // back before the lookup.
            val uri = MlnNavUri.parseUri((Subcategories.getUri(subcategory) as MlnNavUri).asStringUrl())
            assertEquals(listOf(subcategory), MlnUris.getSubcategory(retriever, uri))
        }
    }

    @Test
    fun jumpUriFindsTheSubcategoriesOfItsType() {
        assertEquals(listOf("video-clips"), MlnUris.getSubcategory(retriever, MlnJumpUri(SubcategoryType.VIDEO)).map { it.id })
        // A type with no subcategories gives an empty list.
        assertEquals(emptyList<Any>(), MlnUris.getSubcategory(retriever, MlnJumpUri(SubcategoryType.PUSH)))
    }

    @Test
    fun urisKeepTheirFiltersThroughSerialization() {
        val top = retriever.categories.first().subcategories.first()
        val articles = retriever.getArticles(top).toBlocking().value()
        // Wraps the subcategory's URI with a filter for the article "top-2", then serializes and
        // deserializes it.
        val wrapped = serialized(MlnWrappedUri.from(Subcategories.getUri(top)).withArticle("top-2").build())

        assertEquals(listOf(top), MlnUris.getSubcategory(retriever, wrapped))
        // After deserialization the filter still picks out only "top-2". The !! requires the
        // filter to be present.
        assertEquals(listOf("top-2"), articles.filter { wrapped.articleFilter!!.call(it) }.map { it.guid })
        val jump = serialized(MlnJumpUri(SubcategoryType.VIDEO))
        assertEquals(MlnUris.getSubcategory(retriever, MlnJumpUri(SubcategoryType.VIDEO)), MlnUris.getSubcategory(retriever, jump))
    }

    private fun serialized(uri: MlnUri): MlnUri {
        // use() closes the object stream, which flushes it, before toByteArray reads the bytes.
        // also() hands back the byte stream itself.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(uri) } }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as MlnUri }
    }
}
