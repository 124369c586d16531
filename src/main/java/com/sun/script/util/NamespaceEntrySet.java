/*
 * Presents a NamespaceBase as a Set of map entries built over a snapshot of its names taken at
 * construction. Iteration walks that snapshot. Each entry reads its value from the base when
 * asked, and iterator removal deletes from the base.
 */
package com.sun.script.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class NamespaceEntrySet extends java.util.AbstractSet {
    private NamespaceBase base;
    private String[] keys;
    
    public NamespaceEntrySet(NamespaceBase base) {
        this.base = base;
        keys = base.getNames();
    }

    public int size() {
        return keys.length;
    }

    public Iterator iterator() {
        return new NamespaceIterator();
    }

    public class NamespaceIterator implements Iterator {
        private int current = 0;
        private boolean stale = false;

        public boolean hasNext() {
            return current < keys.length;
        }

        public Object next() {
            stale = false;
            return new NamespaceEntry(keys[current++]);
        }
        
        public void remove() {
            // Throws before the first next or on a second remove after one next. The snapshot
            // keeps the removed name, so size() does not shrink.
            if (stale || current == 0) throw new IllegalStateException();
            stale = true;
            base.remove(keys[current - 1]);
        }
    }

    public class NamespaceEntry implements Map.Entry {
        private String key;

        public NamespaceEntry(String key) {
            this.key = key;
        }

        public Object setValue(Object o) {
            // Entries cannot change values; writes must go through the namespace itself.
            throw new UnsupportedOperationException();
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return base.get(key);
        }
    }

}
