package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import com.solnorio.obtatec.PantallaPendiente
import com.solnorio.obtatec.bd.CrmRepositorio

// PANTALLAS PENDIENTES (rama crm): se borran cuando las reales entran al build

@Composable
fun PantallaCRM(onVolver: () -> Unit, crmRepositorio: CrmRepositorio) = PantallaPendiente("CRM WhatsApp", onVolver)

