/*
 * Holds a push topic's id and display name for the topic row.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

class PushTopicData(val id: String, val name: String)
