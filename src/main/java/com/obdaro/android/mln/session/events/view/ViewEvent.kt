package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.events.BaseEvent
import org.threeten.bp.Instant

/**
 * The view of one screen, named by its title.
 */
abstract class ViewEvent(timestamp: Instant, val screenTitle: String) : BaseEvent(timestamp)
