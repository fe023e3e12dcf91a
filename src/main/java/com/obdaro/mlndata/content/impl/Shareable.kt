package com.obdaro.mlndata.content.impl

import java.io.Serializable

/**
 * Content with a link that can be shared.
 */
interface Shareable {
    val title: String?
    val link: String?

    /** What a share sends: the link and its title. */
    data class Share(val title: String?, val url: String) : Serializable
}
