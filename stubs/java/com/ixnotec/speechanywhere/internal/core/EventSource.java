// Stand-in for the speech SDK core's EventSource: the listeners a core object raises its events to.
package com.ixnotec.speechanywhere.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventSource<T> {

    /** Core events come on other threads, so listeners may change while an event is raised. */
    private final List<T> _listeners = new CopyOnWriteArrayList<T>();

    public void addListener(T listener) {
        _listeners.add(listener);
    }

    protected List<T> getListeners() {
        return _listeners;
    }
}
