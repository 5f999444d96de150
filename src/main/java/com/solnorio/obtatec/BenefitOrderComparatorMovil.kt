/*
 * Orders ItemDesgloseBeneficio values ascending by order, matching BenefitOrderComparatorDesktop
 * exactly.
 */
package com.solnorio.obtatec

private class BenefitOrderComparatorMovil : Comparator<ItemDesgloseBeneficio> {
    override fun compare(a: ItemDesgloseBeneficio, b: ItemDesgloseBeneficio): Int =
        a.order.compareTo(b.order)
}
