/*
 * Base of the proxy client: it holds the shared basic data that subclasses read when they build
 * requests, and a static factory returns the concrete client. Subclasses record exceptions through
 * enqueueError into a single deque that every instance shares.
 */
package jp.co.elviro.rtoaster.api.proxy;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import jp.co.elviro.rtoaster.api.beans.RtoasterBasicData;

/**
 * Direct API Proxy client.
 *
 */
public abstract class AbstractRtoaster {
    protected static final int INITIAL_VECTOR_SIZE = 16;

    protected RtoasterBasicData rtoasterBasicData;

    protected AbstractRtoaster() {}

    protected AbstractRtoaster(RtoasterBasicData rtoasterBasicData) {
        this.rtoasterBasicData = rtoasterBasicData;
    }

    /**
     * Factory method for Rtoaster API client.
     * @param rtoasterBasicData basic parameter.
     * @return API Proxy client.
     */
    public static ElviroRtoaster createRtoaster(RtoasterBasicData rtoasterBasicData) {
        return new ElviroRtoaster(rtoasterBasicData);
    }

    /**
     * The deque is static, so errors from all client instances go into the same unbounded deque.
     * LinkedBlockingDeque is thread-safe, so add may be called from any thread.
     */
    private static BlockingDeque<Exception> queue = new LinkedBlockingDeque<Exception>();

    protected void enqueueError(Exception e) {
        queue.add(e);
    }

}
