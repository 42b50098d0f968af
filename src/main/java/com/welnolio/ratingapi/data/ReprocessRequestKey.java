/*
 * Serializable key for one reprocessing item. It holds a failure id, a rating stream, a service
 * name, a batch id and an attached batch packet, each with a plain getter and setter. The
 * session-manager interface returns arrays of these and takes them back one at a time.
 */
package com.welnolio.ratingapi.data;

import com.welnolio.ratingapi.util.IBatchRequestData;

import java.io.Serializable;

public class ReprocessRequestKey implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Primitive long, so it reads 0 until set, unlike the null defaults of the other fields.
     */
    private long        cdrFailureId;
    private String      ratingStream;
    private String     serviceName;
	private String batchId;
	/**
	 * Held by reference and written out with the key during Java serialization, which requires the
	 * stored packet to be serializable as well.
	 */
	private IBatchRequestData iBatchRequestData;

    public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getRatingStream() {
        return ratingStream;
    }

    public void setRatingStream(String ratingStream) {
        this.ratingStream = ratingStream;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

	public long getCdrFailureId() {
		return cdrFailureId;
	}

	public void setCdrFailureId(long cdrFailureId) {
		this.cdrFailureId = cdrFailureId;
	}

	public IBatchRequestData getIBatchRequestData() {
		return iBatchRequestData;
	}

	public void setIBatchRequestData(IBatchRequestData iBatchRequestData) {
		this.iBatchRequestData = iBatchRequestData;
	}
}
