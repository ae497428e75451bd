package com.bumptech.glide.util.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

    /**
     * Shared no-op resetter. It ignores its argument, so this one instance serves every type
     * through the unchecked cast in emptyResetter().
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * List pool whose resetter clears each list on release, so an acquired list always starts
     * empty.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList(int size) {
        return build(new androidx.core.util.Pools.SynchronizedPool<List<T>>(size), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                object.clear();
            }
        });
    }

    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList() {
        // Default pool capacity is 20.
        return threadSafeList(20);
    }

    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> threadSafe(int size, Factory<T> factory) {
        return build(new androidx.core.util.Pools.SynchronizedPool<T>(size), factory);
    }

    private static <T extends Poolable> androidx.core.util.Pools.Pool<T> build(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory) {
        return build(pool, factory, FactoryPools.<T>emptyResetter());
    }

    private static <T> androidx.core.util.Pools.Pool<T> build(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    public interface Poolable {
        StateVerifier getVerifier();
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    private static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final androidx.core.util.Pools.Pool<T> pool;

        FactoryPool(
                androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // When the pool returns null, the factory builds a new object, so this returns null
            // only if the factory does.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Poolable objects get setRecycled(false) here on acquire and setRecycled(true) on release.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            // The resetter runs before the object goes back to the pool. The return value is
            // whatever the underlying pool reports.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
