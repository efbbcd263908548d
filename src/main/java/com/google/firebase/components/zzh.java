package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * While zzb is non-null, published events are only queued. Once a() sets it to null for good,
 * publish dispatches directly to subscribers.
 */
public class zzh implements Publisher, Subscriber {
    public final Executor zzc;
    @GuardedBy("this")
    public final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap<>();
    @GuardedBy("this")
    public Queue<Event<?>> zzb = new ArrayDeque<>();

    public zzh(Executor executor2) {
        this.zzc = executor2;
    }

    @Override // com.google.firebase.events.Subscriber
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.zzc, eventHandler);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void subscribe(Class<T> cls, Executor executor2, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor2);
        if (!this.zza.containsKey(cls)) {
            this.zza.put(cls, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler again replaces its executor rather than adding a second
        // entry.
        this.zza.get(cls).put((EventHandler<Object>) eventHandler, executor2);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.zza.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.zza.get(cls);
            concurrentHashMap.remove(eventHandler);
            // Drops the type entry once its last handler is gone, so lookups for that type return
            // the empty set.
            if (concurrentHashMap.isEmpty()) {
                this.zza.remove(cls);
            }
        }
    }

    @Override // com.google.firebase.events.Publisher
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.zzb != null) {
                this.zzb.add(event);
                return;
            }
        }
        // Handlers are looked up by the exact event type only. Each one runs as a zzi task on its
        // own executor.
        for (Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
            entry.getValue().execute(new zzi(entry, event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        Map<EventHandler<Object>, Executor> map;
        map = this.zza.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    /**
     * The queue is taken and cleared under the lock, then replayed outside it. Because zzb is now
     * null, each replayed publish goes straight to dispatch. Calling this again does nothing.
     */
    public final void a() {
        Queue<Event<?>> queue;
        synchronized (this) {
            if (this.zzb != null) {
                queue = this.zzb;
                this.zzb = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }
}
