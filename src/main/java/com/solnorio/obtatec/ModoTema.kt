/*
 * Theme mode options SISTEMA, CLARO and OSCURO, with ordinals 0, 1 and 2 in declared order.
 */
package com.solnorio.obtatec

enum class ModoTema { SISTEMA, CLARO, OSCURO }
