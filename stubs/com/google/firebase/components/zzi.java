// Stand-in for an obfuscated Firebase internal: the task zzh runs on a handler's executor; it hands the event to that handler.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

final class zzi implements Runnable {
    private final Map.Entry<EventHandler<Object>, Executor> entry;
    private final Event<?> event;

    zzi(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        this.entry = entry;
        this.event = event;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        entry.getKey().handle((Event<Object>) event);
    }
}
