/*
 * Holds a fixed, read-only catalogue of twenty countries. Each entry pairs a Spanish display name,
 * a telephone prefix string and a flag image. The flag images are drawable accessors generated by
 * Compose Multiplatform resources. Callers read the list through the singleton object, and nothing
 * here changes it after creation.
 */
package com.solnorio.obtatec

import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ar
import obtatec.composeapp.generated.resources.bo
import obtatec.composeapp.generated.resources.br
import obtatec.composeapp.generated.resources.cl
import obtatec.composeapp.generated.resources.co
import obtatec.composeapp.generated.resources.cr
import obtatec.composeapp.generated.resources.do_republic
import obtatec.composeapp.generated.resources.ec
import obtatec.composeapp.generated.resources.es
import obtatec.composeapp.generated.resources.gt
import obtatec.composeapp.generated.resources.hn
import obtatec.composeapp.generated.resources.mx
import obtatec.composeapp.generated.resources.pe
import obtatec.composeapp.generated.resources.pr
import obtatec.composeapp.generated.resources.py
import obtatec.composeapp.generated.resources.sv
import obtatec.composeapp.generated.resources.tt
import obtatec.composeapp.generated.resources.us
import obtatec.composeapp.generated.resources.uy
import obtatec.composeapp.generated.resources.ve

/**
 * Prefixes are not unique: Estados Unidos, Puerto Rico and Rep. Dominicana all use "+1", and
 * "+1868" also starts with "+1". A lookup by prefix, or by the start of a typed number, can
 * therefore match several entries. Venezuela is at index 0, so first() returns it.
 */
object ListaPaises {

    // Países disponibles con su prefijo telefónico y su bandera.
    val todos = listOf(
        Pais("Venezuela",         "+58",   Res.drawable.ve),
        Pais("Argentina",         "+54",   Res.drawable.ar),
        Pais("Bolivia",           "+591",  Res.drawable.bo),
        Pais("Brasil",            "+55",   Res.drawable.br),
        Pais("Chile",             "+56",   Res.drawable.cl),
        Pais("Colombia",          "+57",   Res.drawable.co),
        Pais("Costa Rica",        "+506",  Res.drawable.cr),
        Pais("Ecuador",           "+593",  Res.drawable.ec),
        Pais("El Salvador",       "+503",  Res.drawable.sv),
        Pais("Estados Unidos",    "+1",    Res.drawable.us),
        Pais("España",            "+34",   Res.drawable.es),
        Pais("Guatemala",         "+502",  Res.drawable.gt),
        Pais("Honduras",          "+504",  Res.drawable.hn),
        Pais("México",            "+52",   Res.drawable.mx),
        Pais("Paraguay",          "+595",  Res.drawable.py),
        Pais("Perú",              "+51",   Res.drawable.pe),
        Pais("Puerto Rico",       "+1",    Res.drawable.pr),
        Pais("Rep. Dominicana",   "+1",    Res.drawable.do_republic),
        Pais("Trinidad y Tobago", "+1868", Res.drawable.tt),
        Pais("Uruguay",           "+598",  Res.drawable.uy),
    )
}
