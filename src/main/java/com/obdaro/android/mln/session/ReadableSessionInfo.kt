package com.obdaro.android.mln.session

/**
 * What a recorder is given of the session that it starts in (MLNSession passes itself); no
 * recorder reads anything of it yet.
 */
interface ReadableSessionInfo
