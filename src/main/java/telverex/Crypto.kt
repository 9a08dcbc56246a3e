package telverex

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The hashing KinesisAnalyticsManager's Signature Version 4 signing uses: UTF-8 bytes, HMAC-SHA256,
 * SHA-256 and lowercase hex.
 */
object Crypto {
    fun toBytes(value: String): ByteHolder = ByteHolder(value.toByteArray(Charsets.UTF_8))

    /**
     * A null data is signed as the empty string.
     */
    fun hmac(key: ByteHolder, data: String?): ByteHolder {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.bytes, "HmacSHA256"))
        return ByteHolder(mac.doFinal((data ?: "").toByteArray(Charsets.UTF_8)))
    }

    fun sha256(value: String): ByteHolder =
        ByteHolder(MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8)))

    /**
     * Two lowercase hex digits per byte (byte -1 gives "ff"), so a SHA-256 result is 64
     * characters.
     */
    fun hex(value: ByteHolder): String = value.bytes.joinToString("") { "%02x".format(it) }
}

/** Base64 of the UTF-8 bytes, on one line. */
fun base64(value: String): String = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
