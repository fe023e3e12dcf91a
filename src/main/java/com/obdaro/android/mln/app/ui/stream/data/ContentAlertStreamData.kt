package com.obdaro.android.mln.app.ui.stream.data

import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.mlndata.content.uri.MlnUri

/**
 * The alert of new content from push; a tap opens [uri].
 */
class ContentAlertStreamData(remover: StreamData.Remover, id: String, val uri: MlnUri) : AlertStreamData(remover, id)
