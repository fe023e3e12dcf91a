/*
 * Checks that Dispatcher sends stored hits in batches of twenty, deletes only what was sent, and
 * keeps every hit while the service is unreachable. A wrapped Retrofit service records each
 * payload, so the test can count lines per batch.
 */
package com.ixrotor.android.mln.measurement.dispatcher

import androidx.room.Room
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.ixrotor.android.mln.measurement.register.Hit
import com.obdaro.android.mln.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

@RunWith(RobolectricTestRunner::class)
class DispatcherTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val payloads = mutableListOf<String>()

    /** The service for this base URL, noting each payload that it is given. */
    private fun service(baseUrl: String): GoogleAnalyticsService {
        val service = Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).baseUrl(baseUrl)
            .build().create(GoogleAnalyticsService::class.java)
        return object : GoogleAnalyticsService {
            // Records each payload when the call is created, so failed attempts are recorded too.
            override fun batch(payload: String) = service.batch(payload).also { payloads += payload }
        }
    }

    @Test
    fun postsStoredHitsTwentyAtATimeDeletingWhatWasSentAndKeepingWhatFailed() {
        val dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GAHitsRegister::class.java)
            .allowMainThreadQueries().build().hitDao()
        val hits = (0 until 25).map { "v=1&t=event&el=$it" }
        hits.forEach { dao.insert(Hit(it)) }

        // Nothing listens on port 9.
        Dispatcher(service("http://localhost:9/"), dao).wakeUp()
        assertEquals(25, dao.numberOfHits())

        Dispatcher(service(StubServerRule.BASE_URL), dao).wakeUp()
        assertEquals(0, dao.numberOfHits())
        // Three payloads are expected: the failed first batch of 20 against port 9, then 20 and 5
        // from the stub server, since 25 hits make one full batch and a remainder of 5.
        assertEquals(listOf(20, 20, 5), payloads.map { it.lines().size })
        // Leaving out the failed attempt, the two sent payloads together must hold all 25 hits.
        assertEquals(hits.toSet(), payloads.drop(1).flatMap { it.lines() }.toSet())
    }
}
