/*
 * Blurs and tints images as a Glide bitmap transformation. transform takes a half-size ARGB bitmap
 * from the pool. blurBitmap draws the source into it at half scale and paints the overlay colour
 * on top. blur then runs a RenderScript blur that writes back into that same bitmap. If
 * RenderScript throws RSRuntimeException, the tinted but unblurred bitmap is returned instead.
 */
package com.brivaza.bfcommon.glide_transformations

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation(private val context: Context, private val colorOverlay: Int) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        val widthScale = 0.5f
        val heightScale = 0.5f
        // Halving each side leaves a quarter of the pixels to blur: a 1080x720 source gives
        // 540x360, and toInt truncates odd sizes.
        val width = (widthScale * toTransform.width).toInt()
        val height = (heightScale * toTransform.height).toInt()

        val bitmap: Bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val result: BitmapResource? = BitmapResource.obtain(blurBitmap(context, toTransform, bitmap, colorOverlay), pool)
        return result?.get()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The overlay colour is part of the key, so each colour caches its own result.
        messageDigest.update("blur transformation $colorOverlay".toByteArray())
    }

    @Synchronized
    fun blurBitmap(context: Context, source: Bitmap?, bitmap: Bitmap, colorOverlay: Int): Bitmap {
        if (null == source) {
            return bitmap
        }

        val canvas = Canvas(bitmap)
        val widthScale = 0.5f
        val heightScale = 0.5f
        // Uses the same factor as transform, so drawing the whole source at the origin fills the
        // half-size bitmap exactly.
        canvas.scale(widthScale, heightScale)

        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(source, 0f, 0f, paint)

        // drawColor blends source-over, so the overlay's alpha sets how strongly the image is
        // tinted.
        canvas.drawColor(colorOverlay)

        var blurBitmap: Bitmap = bitmap
        // On failure the bitmap still holds the scaled, tinted image and is returned as it is.
        try {
            blurBitmap = blur(context, blurBitmap)
        } catch (e: RSRuntimeException) {
            e.printStackTrace()
        }


        return blurBitmap
    }

    private fun blur(context: Context, bitmap: Bitmap): Bitmap {
        var renderScript: RenderScript? = null
        var input: Allocation? = null
        var output: Allocation? = null
        var blur: ScriptIntrinsicBlur? = null

        try {
            renderScript = RenderScript.create(context)

            renderScript.messageHandler = RenderScript.RSMessageHandler()

            input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
            output = Allocation.createTyped(renderScript, input!!.type)
            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            blur!!.setInput(input)
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blur.setRadius(25f)
            blur.forEach(output)

            output!!.copyTo(bitmap)
        } finally {
            // Runs even when a step throws; objects that were never created are still null and are
            // skipped.
            renderScript?.destroy()
            input?.destroy()
            output?.destroy()
            blur?.destroy()
        }

        return bitmap
    }
}
