/*
 * Records a contact's due timestamp and reminder id, overwriting any earlier active reminder.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun registrarRecordatorioActivo(
    recordatoriosActivosContactos: MutableMap<String, Pair<Long, String>>,
    numeroTarget: String,
    tsFuturo: Long,
    rec: RecordatorioCrm
) {
    recordatoriosActivosContactos[numeroTarget] = Pair(tsFuturo, rec.id)
}
