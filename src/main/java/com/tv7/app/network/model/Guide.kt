/*
 * Fields of one guide entry, named as in the JSON. Caption, time and end_time are mutable, and
 * caption has a default.
 */
package com.tv7.app.network.model

data class Guide(
    val id: Int,
    val episode_number: String,
    val name: String,
    var caption: String = "",
    val first_broadcast: Long,
    val date: Double,
    var time: Long,
    var end_time: Long,
    val broadcast_type: String,
    val primary_timezone_id: String,
    val path: String,
    val image_path: String,
    val category: String,
    val series: String,
    val is_live: Int
)
