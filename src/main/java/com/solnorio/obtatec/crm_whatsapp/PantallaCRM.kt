package com.solnorio.obtatec.crm_whatsapp

//Pantalla de CRM
class PantallaCRM {

}
