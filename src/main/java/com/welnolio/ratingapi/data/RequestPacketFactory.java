package com.welnolio.ratingapi.data;

import com.welnolio.ratingapi.util.IBatchRequestData;
import com.welnolio.ratingapi.util.IRequestPacketFactory;
import com.welnolio.ratingapi.util.IRequestParameters;

/**
 * This will use by application to get the instance of IRequest and IBatchRequest
 * packet.
 */
public final class RequestPacketFactory implements IRequestPacketFactory {

    private static RequestPacketFactory packetFactory;

    IRequestParameters iRequestParameters = null;
    IBatchRequestData  iBatchRequestData  = null;

    /*
     * get the Singelton Instance of RequestPacketFactory
     */
    public static IRequestPacketFactory getInstance() {
        // Checked again inside the lock so that two threads racing here still create only one
        // instance.
        if (packetFactory == null) {
            synchronized (RequestPacketFactory.class) {
                if (packetFactory == null) {
                    packetFactory = new RequestPacketFactory();
                }
            }
        }
        return packetFactory;
    }

    /*
     * Get the instance of IRequestParameters
     */
    public IRequestParameters getRequestPacket() {
        // Each call creates a new packet. The field keeps only the latest one, and that field is
        // shared by every caller of the singleton.
        iRequestParameters = new RequestParameters();
        return iRequestParameters;
    }

    /*
     * Get the instance of IBatchRequestData
     */
    public IBatchRequestData getBatchRequestPacket() {
        // A new batch packet is created on each call; the shared field is overwritten every time.
        iBatchRequestData = new BatchRequestData();
        return iBatchRequestData;
    }

}
