/*
 * Bounded least-recently-used cache: a map holds the values and a list orders the keys from least
 * to most recently used. Both put and get move the key to the end, and put drops the head key once
 * the list is full.
 */
package com.solnorio.obtatec.crm_whatsapp

// 💡 CACHÉ LRU DE MEMORIA
class CacheMemoriaKMP<K, V>(private val capacidadMaxima: Int) {
    private val mapa = mutableMapOf<K, V>()
    private val orden = mutableListOf<K>()

    fun put(key: K, value: V) {
        if (mapa.containsKey(key)) {
            orden.remove(key)
        } else if (orden.size >= capacidadMaxima) {
            // Example with capacity 2: put a, put b, then get a gives order [b, a], so putting c
            // evicts b.
            val llaveVieja = orden.removeAt(0)
            mapa.remove(llaveVieja)
        }
        orden.add(key)
        mapa[key] = value
    }

    fun get(key: K): V? {
        if (mapa.containsKey(key)) {
            orden.remove(key)
            orden.add(key)
            return mapa[key]
        }
        return null
    }
}
