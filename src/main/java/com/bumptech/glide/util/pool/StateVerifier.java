package com.bumptech.glide.util.pool;

/**
 * Tells whether a pooled object is recycled: FactoryPools sets it true on release and false on
 * acquire.
 */
public class StateVerifier {
    private volatile boolean recycled;

    public void setRecycled(boolean isRecycled) {
        recycled = isRecycled;
    }
}
