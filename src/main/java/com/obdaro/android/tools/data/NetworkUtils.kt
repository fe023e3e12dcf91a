/*
 * Answers two questions about the device's network: whether the active connection runs over Wi-Fi,
 * and what the first non-loopback address of a chosen IP family is. The Wi-Fi check reads the
 * NetworkInfo type before Android M and the network capabilities from M on.
 */
package com.obdaro.android.tools.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

@Suppress("DEPRECATION")
object NetworkUtils {

    @JvmStatic
    fun onWifi(context: Context): Boolean {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        val onWifi: Boolean
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val info = connManager?.activeNetworkInfo
            onWifi = info != null && info.type == ConnectivityManager.TYPE_WIFI
        } else {
            // Also covers a missing ConnectivityManager, since the safe call yields null, so the
            // next line can use connManager without a null check.
            if (connManager?.activeNetwork == null) {
                return false
            }

            onWifi = connManager.getNetworkCapabilities(connManager.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        }
        return onWifi
    }

    @JvmStatic
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (ni in interfaces) {
                val addrs = Collections.list(ni.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        // IPv6 text forms always contain a colon and IPv4 dotted forms never do.
                        val isIPv4 = sAddr.indexOf(':') < 0

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // For example, "fe80::1%wlan0" becomes "FE80::1".
                                return if (delim < 0) sAddr.toUpperCase(Locale.US) else sAddr.substring(0, delim).toUpperCase(Locale.US)
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // Reached when no interface has a matching address or when any exception is thrown, so
        // callers get an empty string instead of null.
        return ""
    }
}
