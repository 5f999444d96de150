package com.solnorio.obtatec.productos.agendas

// Comparador auxiliar para ordenar plantillas por su campo order
class PlantillaOrderComparator<T> : Comparator<ItemPlantillaSimple> {
    /**
     * Sorts ascending by order; compareValues ranks a null order before any value.
     */
    override fun compare(a: ItemPlantillaSimple, b: ItemPlantillaSimple): Int {
        return compareValues(a.order, b.order)
    }
}
