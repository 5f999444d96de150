/*
 * Sorts ItemDesgloseBeneficio values in ascending order of their order field, using compareValues.
 */
package com.solnorio.obtatec

class ComparadorOrdenSuscripcionA : Comparator<ItemDesgloseBeneficio> {
    override fun compare(a: ItemDesgloseBeneficio, b: ItemDesgloseBeneficio): Int {
        return compareValues(a.order, b.order)
    }
}
