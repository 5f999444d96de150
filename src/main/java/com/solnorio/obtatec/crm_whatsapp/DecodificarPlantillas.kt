/*
 * Parses res as a JSON array of PlantillaCrm with the given Json and passes the list to
 * onUpdatePlantillas; if parsing fails, decodeFromString throws and the callback never runs.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

suspend fun decodificarPlantillas(
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    jsonParser: Json,
    res: String
) {
    onUpdatePlantillas(jsonParser.decodeFromString<List<PlantillaCrm>>(res))
}
