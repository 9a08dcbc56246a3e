package kinesis.config

/**
 * One tracking event of the VMAP: its name, JSON key and URL.
 */
class KinesisEndpoint(val event: String?, val jsonKey: String?, val url: String)
