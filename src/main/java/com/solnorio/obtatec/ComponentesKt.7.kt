package com.solnorio.obtatec
