package com.evbevel.auty.models

import com.beust.klaxon.Klaxon

/**
 * Shared file-private Klaxon parser, created once so each conversion reuses it instead of building
 * a new instance.
 */
private val klaxon = Klaxon()
