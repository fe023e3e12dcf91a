/*
 * Checks only the sign of each comparison: a remote version newer than the app's gives a negative
 * result, an older one positive, an equal one zero.
 */
package com.obdaro.android.tools.data

import org.junit.Assert.assertEquals
import org.junit.Test

class DataUtilsTest {
    @Test
    fun newerRemoteVersionsCompareNegativeAndOlderPositive() {
        // The app is v4.34.0.2.
        assertEquals(listOf(-1, -1, -1, 1, 1, 0),
            listOf("v4.34.1", "v4.34.0.2.1", "v5.0", "v4.34.0", "v3.99", "v4.34.0.2").map {
                Integer.signum(DataUtils.compareToCurrentAppVersion(it))
            })
    }
}
