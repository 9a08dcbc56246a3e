package kinesis.config

/**
 * Holds no properties; the constructor arguments are not kept.
 */
class KinesisEndpoint(region: String?, name: String?, uri: String)
