package com.obdaro.android.mln.content.data

/** A push notification as it reached the app. */
class PushMessage(val id: String, val text: String)
