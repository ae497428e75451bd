package com.bumptech.glide.t.l;

/**
 * Tells whether a pooled object is recycled: a_2 sets it true on release and false on acquire.
 */
public class c_2 {
    private volatile boolean recycled;

    public void a(boolean isRecycled) {
        recycled = isRecycled;
    }
}
