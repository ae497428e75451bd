/*
 * Checks two pools from Glide's FactoryPools under Robolectric. The list pool hands out empty
 * lists, empties a list when it is released, and gives that same list back on the next acquire.
 * The factory-backed pool counts how many objects its factory makes. A Verifier subclass logs each
 * setRecycled flag, so the test can check the marks: acquiring marks an object not recycled,
 * releasing marks it recycled, and a reused object is marked not recycled again.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {
    /** A verifier that remembers every flag it is given, and still stores it. */
    static class Verifier extends StateVerifier {
        /**
         * Flags are kept in call order, so a test can compare the whole sequence of marks on one
         * object.
         */
        final List<Boolean> flags = new ArrayList<Boolean>();

        @Override
        public void setRecycled(boolean isRecycled) {
            flags.add(isRecycled);
            // Passing the flag on keeps StateVerifier's own recycled state as the pool expects it.
            super.setRecycled(isRecycled);
        }
    }

    /**
     * Each instance owns its own Verifier, so the flags recorded belong to this one object only.
     */
    static class Pooled implements FactoryPools.Poolable {
        final Verifier verifier = new Verifier();

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void listsComeBackEmptyAfterRelease() {
        Pools.Pool<List<String>> pool = FactoryPools.threadSafeList();
        List<String> list = pool.acquire();
        assertTrue(list.isEmpty());
        list.addAll(Arrays.asList("a", "b", "c"));
        assertTrue(pool.release(list));
        // The release empties the list in place, so the caller's reference also sees it cleared.
        assertTrue(list.isEmpty());
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        // The one pooled list is out again, so this acquire has nothing to reuse and yields a
        // different list.
        assertNotSame(again, pool.acquire());
    }

    @Test
    public void objectsAreFlaggedRecycledOnReleaseAndNotOnAcquire() {
        // A one-element array lets the anonymous factory bump the count, since a captured local
        // must stay effectively final.
        final int[] made = {0};
        Pools.Pool<Pooled> pool = FactoryPools.threadSafe(2, new FactoryPools.Factory<Pooled>() {
            @Override
            public Pooled create() {
                made[0]++;
                return new Pooled();
            }
        });
        Pooled p = pool.acquire();
        assertEquals(1, made[0]);
        // A brand-new object from the factory still gets exactly one mark, false, on acquire.
        assertEquals(Arrays.asList(false), p.verifier.flags);
        assertTrue(pool.release(p));
        assertEquals(Arrays.asList(false, true), p.verifier.flags);
        assertSame(p, pool.acquire());
        assertEquals(1, made[0]);
        assertEquals(Arrays.asList(false, true, false), p.verifier.flags);
        // The pool is empty while p is out, so the factory runs again and the new object has only
        // its acquire mark.
        Pooled other = pool.acquire();
        assertNotSame(p, other);
        assertEquals(2, made[0]);
        assertEquals(Arrays.asList(false), other.verifier.flags);
    }
}
