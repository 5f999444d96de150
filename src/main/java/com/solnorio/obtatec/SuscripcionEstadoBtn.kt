/*
 * Enum of five states; declaration order fixes each constant's ordinal.
 */
package com.solnorio.obtatec

enum class SuscripcionEstadoBtn { OCULTO, SOPORTE, INDEFINIDO, RENOVAR, ADQUIRIR }
