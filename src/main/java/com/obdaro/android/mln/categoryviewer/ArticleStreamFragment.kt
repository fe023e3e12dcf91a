/*
 * Shows one subcategory's news as a RecyclerView built in code. It resolves the subcategory from
 * the category and subcategory ids in the fragment's arguments. It then gives a stream adapter,
 * configured with the news-list extensions, a single NewsListData item for that subcategory.
 */
package com.obdaro.android.mln.categoryviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris

/**
 * An article stream: the subcategory's news list, on the home stream's adapter.
 */
class ArticleStreamFragment : SubcategoryBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val retriever = MobileLocalNews.getContentRetriever()
        // first() expects the ids to match a subcategory; createArguments only builds arguments
        // for a uri that matched one.
        val subcategory = MlnUris.getSubcategory(retriever, MlnNavUri(categoryId, subcategoryId)).first()
        val adapter = PreparingStreamDataAdapter(StreamExtensionBuilder().newsList(retriever).createExtensions())
        // Every story of the feed is listed, the first with an image as the hero.
        adapter.setData(listOf(NewsListData.fromSubcategory(subcategory, true, Int.MAX_VALUE)))
        // No layout file is used; the list view and its layout manager are made here.
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = adapter
        }
    }

    /**
     * Tells the host that this fragment shows an article stream.
     */
    override fun getSubcatType(): SubcategoryType = SubcategoryType.ARTICLE_STREAM

    companion object {
        /**
         * The uri must match a subcategory. Otherwise createArguments gives null arguments, and
         * the id getters throw once onCreateView runs.
         */
        @JvmStatic
        fun newInstance(uri: MlnUri): ArticleStreamFragment =
            ArticleStreamFragment().apply { arguments = createArguments(uri) }
    }
}
