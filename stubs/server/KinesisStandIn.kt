// Stand-in for Amazon Kinesis PutRecord: checks the request is signed, keeps each record and answers as Kinesis does.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.*

object KinesisStandIn {
    /** One PutRecord as it came, with Data base64-decoded. */
    data class Record(val streamName: String, val partitionKey: String, val data: String)

    val records: MutableList<Record> = CopyOnWriteArrayList()
    private val sequence = AtomicLong()
    private val signature = Regex(
        """AWS4-HMAC-SHA256 Credential=\S+/\d{8}/[\w-]+/kinesis/aws4_request, SignedHeaders=[a-z0-9;-]+, Signature=[0-9a-f]{64}"""
    )

    /** Mounts on "/", where Kinesis is called; any other path or method gets 404. */
    fun register(server: HttpServer) {
        server.createContext("/") { ex -> answer(ex, runCatching { handle(ex) }.getOrElse { 500 to error("InternalFailure", it.toString()) }) }
    }

    private fun handle(ex: HttpExchange): Pair<Int, JsonObject> {
        if (ex.requestURI.path != "/" || ex.requestMethod != "POST") return 404 to error("UnknownOperationException", "Not found")
        if (ex.requestHeaders.getFirst("X-Amz-Target") != "Kinesis_20131202.PutRecord") return 400 to error("UnknownOperationException", "")
        val authorization = ex.requestHeaders.getFirst("Authorization")
            ?: return 403 to error("MissingAuthenticationTokenException", "Missing Authentication Token")
        // Only the header's shape is checked, while Kinesis also verifies the signature itself.
        if (!signature.matches(authorization)) return 400 to error("IncompleteSignatureException", "Malformed Authorization header")
        val body = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrNull()
            ?: return 400 to error("SerializationException", "Body is not a JSON object")
        fun field(name: String) = body[name]?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }
        val stream = field("StreamName")
        val key = field("PartitionKey")
        val data = field("Data")?.let { runCatching { Base64.getMimeDecoder().decode(it) }.getOrNull() }
        if (stream.isNullOrEmpty() || key.isNullOrEmpty() || data == null) {
            return 400 to error("ValidationException", "StreamName, PartitionKey and base64 Data are required")
        }
        records += Record(stream, key, data.decodeToString())
        return 200 to buildJsonObject {
            put("SequenceNumber", "%056d".format(sequence.incrementAndGet()))
            // Always one shard, whereas Kinesis picks the shard from the partition key's hash.
            put("ShardId", "shardId-000000000000")
        }
    }

    private fun error(type: String, message: String) = buildJsonObject { put("__type", type); put("message", message) }

    private fun answer(ex: HttpExchange, reply: Pair<Int, JsonObject>) {
        val bytes = reply.second.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/x-amz-json-1.1")
        ex.sendResponseHeaders(reply.first, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }
}
