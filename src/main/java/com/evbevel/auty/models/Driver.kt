/*
 * Declares one Klaxon JSON instance, visible only inside this file.
 */
package com.evbevel.auty.models

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()
