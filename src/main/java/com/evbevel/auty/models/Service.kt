/*
 * A service record holding an id, name, icon URL, boolean status and integer priority.
 */
package com.evbevel.auty.models

data class Service (
    val id: String = "",
    val name: String = "",
    val iconUrl: String = "",
    val status: Boolean = true,
    val priority: Int = 0
) {
    constructor() : this("", "", "", true, 0)
}
