/*
 * Wraps a BufferedImage so AWT data transfer, such as the clipboard, can carry it, offering only
 * the image flavor.
 */
package com.solnorio.obtatec

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.image.BufferedImage

class ImagenTransferable(private val imagenBuffered: BufferedImage) : Transferable {
    override fun getTransferDataFlavors(): Array<DataFlavor> = arrayOf(DataFlavor.imageFlavor)
    override fun isDataFlavorSupported(flavor: DataFlavor?) = flavor == DataFlavor.imageFlavor
    /**
     * Returns the image whatever flavor is asked for.
     */
    override fun getTransferData(flavor: DataFlavor?) = imagenBuffered
}
