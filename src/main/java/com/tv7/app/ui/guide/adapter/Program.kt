/*
 * Holds one guide entry; time and endTime bound the row's highlight window.
 */
package com.tv7.app.ui.guide.adapter

data class Program(val timeText: String,
                   val name: String,
                   val caption: String,
                   val time: Long,
                   val endTime: Long)
