package com.obdaro.android.mln.application.loading

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.testing.StubServerRule
import com.obdaro.mlndata.content.homescreen.HomescreenConfiguration
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugFeatureTest {
    companion object { @get:ClassRule @JvmStatic val server = StubServerRule() }
    @Test fun debug() {
        val c = HomescreenConfiguration.create(MobileLocalNews.getNetworkService(), "localhost", "mln").toBlocking().value()
        println("ERRORS: " + c.errors)
        println("ADDR: " + java.net.InetAddress.getAllByName("localhost").toList()); c.errors.forEach { (it.cause)?.printStackTrace(System.out) }; val r = runCatching { okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("https://127.0.0.1/featurepage/v1/prod/mln.json").build()).execute().code() }; println("IP: " + r); r.exceptionOrNull()?.printStackTrace(System.out)
        println("PAGES: " + c.pages.size)
    }
}
