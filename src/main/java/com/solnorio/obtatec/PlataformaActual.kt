package com.solnorio.obtatec

/**
 * La plataforma en que corre el programa, leída una vez; los llamadores consultan platform.name.
 */
val platform: Platform = JVMPlatform()
