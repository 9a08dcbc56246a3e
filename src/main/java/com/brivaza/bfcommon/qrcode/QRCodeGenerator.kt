/*
 * Encodes text as a QR code with ZXing and paints the resulting matrix pixel by pixel into an ARGB
 * bitmap, black for set modules and white otherwise. The bitmap is created before encoding, and on
 * WriterException the method logs the message and returns null.
 */
package com.brivaza.bfcommon.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

object QRCodeGenerator {

    fun generateQRCode(text: String, width: Int = 512, height: Int = 512): Bitmap? {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val writer = MultiFormatWriter()
        return try {
            val matrix: BitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }

            bitmap
        } catch (e: WriterException) {
            Log.d("QRCodeGenerator", "generateQRCode: ${e.message}")
            null
        }
    }
}
