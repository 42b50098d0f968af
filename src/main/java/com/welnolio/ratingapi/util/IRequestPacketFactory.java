package com.welnolio.ratingapi.util;

/**
 * This utility interface is customization factory for input packets with necessary parameter
 */
public interface IRequestPacketFactory {
    /**
     * Implementations supply both the single-request and the batch input packets.
     */
    public IRequestParameters getRequestPacket();
    public IBatchRequestData getBatchRequestPacket();
}
