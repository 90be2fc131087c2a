package kd.bos.message.api;

/**
 * Stand-in for the platform's message channels.
 */
public enum MessageChannels {
    EMAIL
}
