/*
 * Adds Object-key Map access to a NamespaceBase, layered over optional local and global
 * Namespaces. Lookups try local, then this namespace's own String-keyed store, then global.
 * Non-String keys are rejected with IllegalArgumentException.
 */
package com.sun.script.util;

import java.util.Set;

import javax.script.Namespace;

public abstract class NamespaceImpl extends NamespaceBase {
    protected Namespace global = null;
    protected Namespace local = null;
    
    public void setGlobal(Namespace global) {
        this.global = global;
    }
    
    public void setLocal(Namespace local) {
        this.local = local;
    }
    
    public java.util.Set entrySet() {
        return new NamespaceEntrySet(this);
    }
    
    public Object put(Object key, Object value) {
        if (! (key instanceof String)) {
            throw new IllegalArgumentException("Namespace keys must be Strings");
        }
        put((String) key, value);
        // Returns the new value, not any previous one.
        return value;
    }
    
    public Object get(Object key) {
        if (! (key instanceof String)) {
            throw new IllegalArgumentException("Namespace keys must be Strings");
        }
       
        Namespace l = local;
        if (l != null) {
            Object value = l.get(key);
            // A null value counts as absent, so the lookup falls through to the next layer.
            if (value != null) {
                return value;
            }
        } 
        
        Object value = get((String) key);
        if (value != null) {
            return value;
        } 

        Namespace g = global;
        if (g != null) {
            return g.get(key);
        } 
        
        return null;
    }
    
    public Object remove(Object key) {
        if (! (key instanceof String)) {
            throw new IllegalArgumentException("Namespace keys must be Strings");
        }
        // Uses the layered get, so a value found only in local or global is returned and still
        // leads to a removal call on this namespace.
        Object old = get(key);
        if (old != null) {
            remove((String) key);
        }
        return old;
    }
    
}
