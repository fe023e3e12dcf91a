package com.obdaro.android.mln.app.ui.stream.data

import com.ixrotor.android.mln.streams.adapter.StreamData

/**
 * The live tile the app's alert service announces.
 */
class LiveTileStreamData(remover: StreamData.Remover, id: String) : AlertStreamData(remover, id)
