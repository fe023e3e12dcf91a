/*
 * Builds a HomescreenConfiguration of pages and parse issues from JSON fetched over the network,
 * read from a file or given as a string. Each path configures Gson through HsConfigGsonAdapter.
 * Parse or network failures become an error configuration with no pages and a single ERROR_CONFIG
 * issue, which isErrorConfig later detects.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import okhttp3.HttpUrl
import rx.Single

class HomescreenConfiguration(
  val pages: List<HomescreenSection>,
  val errors: List<ParseIssue>
) {

  /**
   * pages is nullable, so a document that lacks the field deserializes to null instead of failing.
   */
  internal data class Data(@Expose val pages: List<HomescreenSection.Data>?)

  companion object {
    @JvmStatic
    fun create(
      network: OkNetwork,
      host: String,
      appId: String
      ): Single<HomescreenConfiguration> {
      // An appId of "abc" gives the last path segment "abc.json".
      val url = HttpUrl.Builder().scheme("https").host(host)
        .addPathSegments("featurepage/v1/prod")
        .addPathSegment("$appId.json").build().toString()
      return create(network, url)
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createFromFile(file: File): HomescreenConfiguration {
      val gson = with(GsonBuilder()) {
        excludeFieldsWithoutExposeAnnotation()
        HsConfigGsonAdapter.adapt(this)
      }.create()
      // opening the file happens outside the try so a missing file is thrown to the caller
      val reader = InputStreamReader(FileInputStream(file), Charsets.UTF_8)
      return try {
        // use closes the reader whether parsing succeeds or throws, and any parse exception
        // becomes an error configuration.
        reader.use {
          gson.fromJson(it, HomescreenConfiguration::class.java) as HomescreenConfiguration
        }
      } catch (e: Exception) {
        createErrorConfiguration(e)
      }
    }

    @JvmStatic
    fun createFromString(jsonString: String): HomescreenConfiguration {
      val gson = with(GsonBuilder()) {
        excludeFieldsWithoutExposeAnnotation()
        HsConfigGsonAdapter.adapt(this)
      }.create()
      return try {
        gson.fromJson(jsonString, HomescreenConfiguration::class.java) as HomescreenConfiguration
      } catch (e: Exception) {
        createErrorConfiguration(e)
      }
    }

    @JvmStatic
    fun create(network: OkNetwork, url: String): Single<HomescreenConfiguration> {
      // Failures from the request or the response conversion are caught by onErrorReturn, so the
      // Single emits an error configuration instead of signalling an error.
      return with(GsonBuilder()) {
        excludeFieldsWithModifiers()
        HsConfigGsonAdapter.adapt(this)
      }.create().let { gson ->
        network.getUrl(url)
          .compose(OkUtil.responseAsType(gson, HomescreenConfiguration::class.java))
          .toSingle()
      }.onErrorReturn(::createErrorConfiguration)
    }

    @JvmStatic
    fun createErrorConfiguration(error: Throwable): HomescreenConfiguration {
      return HomescreenConfiguration(
        emptyList(),
        listOf(ParseIssue(ParseIssue.Reason.ERROR_CONFIG, cause = error))
      )
    }

    @JvmStatic
    fun isErrorConfig(config: HomescreenConfiguration): Boolean {
      // Only the first issue is checked, and a config with no errors is never an error config.
      val topError = config.errors.firstOrNull()
      return topError?.reason == ParseIssue.Reason.ERROR_CONFIG
    }
  }

}
