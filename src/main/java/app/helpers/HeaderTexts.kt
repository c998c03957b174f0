/*
 * Holds a title, subtitle and badge text as one immutable value.
 */
package app.helpers

data class HeaderTexts(
    val titulo: String,
    val subtitulo: String,
    val badge: String
)
