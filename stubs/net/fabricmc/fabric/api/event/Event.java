// Stand-in for Fabric API: an event that listeners register on.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fabric's own Event is an abstract class whose listeners are reached only through invoker(); this
 * stub has no invoker() and instead hands out its plain listener list.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return listeners;
    }
}
