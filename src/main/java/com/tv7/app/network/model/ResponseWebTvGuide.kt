/*
 * Response of getWebTvGuide: a status and that date's Guide entries.
 */
package com.tv7.app.network.model

data class ResponseWebTvGuide(
    val status: String,
    val tv7_web_tv_guide_date: List<Guide>
)
