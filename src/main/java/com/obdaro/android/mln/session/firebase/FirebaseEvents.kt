/*
 * Declares the event shapes FirebaseAnalyticsRecorder recognizes: an event class implements one or
 * more of these interfaces, and the recorder reads the listed properties into Firebase parameters.
 * Each content-type enum is sent by its lowercased name, so renaming a constant changes the value
 * reported to analytics.
 */
package com.obdaro.android.mln.session.firebase

object FirebaseEvents {
    interface Screen {
        val screenName: String
    }
    interface AppOpen {
        val openToName: String
    }
    interface Paywall {
        val paywallStatus: String
    }
    interface ChangeGroup {
        val group: String
        val isJoining: Boolean
    }
    interface Share {
        val shareId: String
    }
    interface ViewContent {
        val contentId: String
        val contentName: String
        val contentCategory: String
        val contentType: Type

        enum class Type {
            ARTICLE,
            AUDIO,
            IMAGE,
            VIDEO,
            WEB
        }
    }
    interface SelectContent {
        val contentId: String
        val contentType: Type

        enum class Type {
            WEATHER,
            CATEGORY,
            SUBCATEGORY,
            RELATED_ARTICLE
        }
    }
    interface ScrollContent {
        val contentId: String
        val contentType: Type
        val distance: Long

        enum class Type {
            STREAM,
            ARTICLE
        }
    }
}
