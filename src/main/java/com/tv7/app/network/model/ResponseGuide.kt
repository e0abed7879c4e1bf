/*
 * Response of getTvGuide: a status and that date's Guide entries.
 */
package com.tv7.app.network.model

data class ResponseGuide(
    val status: String,
    val tv7_android_tv_guide_date: List<Guide>
)
