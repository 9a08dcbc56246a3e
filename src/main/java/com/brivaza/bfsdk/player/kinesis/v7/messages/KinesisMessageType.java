/*
 * Lists the two message kinds, HeartBeat and Action.
 */
package com.brivaza.bfsdk.player.kinesis.v7.messages;

public enum KinesisMessageType {

    HeartBeat,
    Action

}
