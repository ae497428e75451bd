package com.bumptech.glide.t.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    /**
     * Shared no-op resetter. It ignores its argument, so this one instance serves every type
     * through the unchecked cast in a().
     */
    private static final g<Object> a = new g<Object>() {
        public void a(Object object) {
            // Do nothing.
        }
    };

    /**
     * List pool whose resetter clears each list on release, so an acquired list always starts
     * empty.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> a(int size) {
        return a(new androidx.core.util.Pools.SynchronizedPool<List<T>>(size), new d_2<List<T>>() {
            @Override
            public List<T> a() {
                return new ArrayList<>();
            }
        }, new g<List<T>>() {
            @Override
            public void a(List<T> object) {
                object.clear();
            }
        });
    }

    public static <T> androidx.core.util.Pools.Pool<List<T>> b() {
        // Default pool capacity is 20.
        return a(20);
    }

    public static <T extends f_2> androidx.core.util.Pools.Pool<T> a(int size, d_2<T> factory) {
        return a(new androidx.core.util.Pools.SynchronizedPool<T>(size), factory);
    }

    private static <T extends f_2> androidx.core.util.Pools.Pool<T> a(androidx.core.util.Pools.Pool<T> pool, d_2<T> factory) {
        return a(pool, factory, a_2.<T>a());
    }

    private static <T> androidx.core.util.Pools.Pool<T> a(androidx.core.util.Pools.Pool<T> pool, d_2<T> factory, g<T> resetter) {
        return new e_2<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> g<T> a() {
        return (g<T>) a;
    }

    public interface f_2 {
        c_2 g();
    }

    public interface d_2<T> {
        T a();
    }

    public interface g<T> {
        void a(T object);
    }

    private static final class e_2<T> implements androidx.core.util.Pools.Pool<T> {
        private final d_2<T> a;
        private final g<T> b;
        private final androidx.core.util.Pools.Pool<T> c;

        e_2(
                androidx.core.util.Pools.Pool<T> pool, d_2<T> factory, g<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            // When the pool returns null, the factory builds a new object, so this returns null
            // only if the factory does.
            T result = c.acquire();
            if (result == null) {
                result = a.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // f_2 objects get a(false) here on acquire and a(true) on release.
            if (result instanceof f_2) {
                ((f_2) result).g().a(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof f_2) {
                ((f_2) instance).g().a(true);
            }
            // The resetter runs before the object goes back to the pool. The return value is
            // whatever the underlying pool reports.
            b.a(instance);
            return c.release(instance);
        }
    }
}
