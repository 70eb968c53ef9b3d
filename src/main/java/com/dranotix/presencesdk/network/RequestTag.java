package com.dranotix.presencesdk.network;

/**
 * Tags that mark requests on the queue.
 */
public enum RequestTag {
    START_TRANSFER
}
