/*
 * Runs PHP source through the native bridge. When the context is an HttpScriptContext, its servlet
 * request, response and servlet are passed along; otherwise the code runs in command-line mode.
 * The engine scope lives in a ThreadLocal rather than in the instance, so every engine used on one
 * thread reads and replaces the same namespace, while the global scope belongs to each instance.
 * Calls into PHP functions or object methods go to PHPBridge.invokeMethod, which takes a native
 * zval pointer that is zero for plain functions. resetRequest clears native per-request state and
 * then drops PHP object handles from the thread's engine scope.
 */
package com.sun.script.php;

import com.sun.script.util.InterfaceImplementor;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.script.GenericScriptEngine;
import javax.script.Invocable;
import javax.script.Namespace;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleNamespace;
import javax.script.http.HttpScriptContext;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ScriptEngine implementation for the PHP scripting language.
 */
public class PHPScriptEngine extends GenericScriptEngine implements Invocable {
    // Per-thread engine scope
    private static ThreadLocal localScopes;

    private ScriptEngineFactory factory;
    private Namespace globalScope;
    /**
     * Bound to this engine at construction; getInterface delegates to it.
     */
    private InterfaceImplementor implementor = new InterfaceImplementor(this);

    static {
        // The native engine is started once, when the class loads, so it is ready before any
        // instance can execute code.
        PHPBridge.init();
        localScopes = new ThreadLocal() {
            // The first access on each thread creates a fresh empty namespace, so engines on
            // different threads do not see each other's variables.
            protected Object initialValue() {
                return new SimpleNamespace();
            }
        };
    }

    public PHPScriptEngine()
    {
        // Hands the calling thread's namespace to the superclass as the initial engine scope, so
        // two engines built on one thread start with the same namespace object.
        super((Namespace) localScopes.get());
    }

    public Object eval(Reader reader, ScriptContext ctx)
    throws ScriptException
    {
        HttpServletRequest httpReq = null;
        HttpServletResponse httpResp = null;
        Servlet servlet = null;
        boolean isCommandLine = true;
        // Only an HTTP context supplies request, response and servlet; for any other context these
        // stay null and isCommandLine stays true.
        if (ctx instanceof HttpScriptContext) {
            HttpScriptContext httpCtx = (HttpScriptContext) ctx;
            httpReq = httpCtx.getRequest();
            httpResp = httpCtx.getResponse();
            servlet = httpCtx.getServlet();
            isCommandLine = false;
        }

        // Expose the script context to scripts
        put("context", ctx);
        try {
            // get execution scope
            Namespace scope = getRuntimeNamespace(ctx);
            // Output goes to the context's writer, and the flush after it makes buffered output
            // reach that writer before eval returns.
            PHPBridge.execute(reader, ctx.getWriter(),
                              httpReq, httpResp, servlet,
                              scope, isCommandLine);
            ctx.getWriter().flush();
        } catch (Exception e) {
            // XXX handle error
            throw new ScriptException(e);
        } catch (Throwable e) {
            // XXX handle error
        }
        return null;
    }

    public Object eval(String scriptSource, ScriptContext ctx)
    throws ScriptException
    {
        // String source takes the same path as a reader, wrapped in a StringReader.
        return eval(new StringReader(scriptSource), ctx);
    }

    private Namespace getRuntimeNamespace(ScriptContext ctx)
    {
        /**
         * Use the context's engine scope; if it is not set use _this_ scope.
         */
        Namespace scope = ctx.getNamespace(ScriptContext.ENGINE_SCOPE);
        // Falls back to this thread's engine scope when the context carries none.
        if (scope == null) {
            scope = getNamespace(ScriptContext.ENGINE_SCOPE);
        }
        return scope;
    }

    public Namespace createNamespace()
    {
        return new SimpleNamespace();
    }

    public void setNamespace(Namespace scope, int scopeId) {
        if (scopeId == ScriptContext.GLOBAL_SCOPE) {
            this.globalScope = scope;
        }
        else if (scopeId == ScriptContext.ENGINE_SCOPE) {
            // This is an identity comparison. The context is updated only while it still holds the
            // thread's current namespace object, so a context given its own namespace keeps it.
            if (getContext().getNamespace(scopeId) == (Namespace)localScopes.get()) {
                /**
                 * Engine context references the thread locals bindings
                 * so we have to set it as well when we change it.
                 */
                getContext().setNamespace(scope, scopeId);
            }
            // Replaces the namespace for the whole calling thread, which affects every engine on
            // that thread, not only this one.
            localScopes.set(scope);
        }
        else {
            throw new IllegalArgumentException("Invalid scope value.");
        }
    }

    public Namespace getNamespace(int scopeId)
    {
        if (scopeId == ScriptContext.GLOBAL_SCOPE) {
            return globalScope;
        }
        else if (scopeId == ScriptContext.ENGINE_SCOPE) {
            // Returns the thread's namespace, which can differ from the context's engine scope if
            // the context was given a different one.
            return (Namespace)localScopes.get();
        }
        else {
            throw new IllegalArgumentException("Invalid scope value.");
        }
    }

    public synchronized ScriptEngineFactory getFactory()
    {
        // Created on first request; the method is synchronized so concurrent callers get the same
        // factory.
        if (factory == null) {
            factory = new PHPScriptEngineFactory();
        }
        return factory;
    }

    public Object call(String functionName, Object[] args) throws ScriptException,
    NoSuchMethodException {
        return call(functionName, null, args);
    }

    public Object call(String methodName, Object zval, Object[] args)
    throws ScriptException, NoSuchMethodException
    {
        try {
            // Only a PhpZvalProxy carries a native pointer, so any other non-null target is
            // reported as a missing method.
            if (zval != null && !(zval instanceof PhpZvalProxy)) {
                throw new NoSuchMethodException();
            }
            // Zero selects a plain function. For example, call("f", args) passes a null zval, so
            // ptr is 0L.
            long ptr = zval == null ? 0L : ((PhpZvalProxy)zval).getZvalPtr();
            return PHPBridge.invokeMethod(new PrintWriter(System.out), ptr, methodName, args);
        } catch (Exception e) {
            // XXX handle error
            throw new ScriptException(e);
        } catch (Throwable e) {
            // XXX handle error
        }
        return null;
    }

    /**
     * Returns an implementation of the given interface backed by script functions.
     */
    public Object getInterface(Class clasz) {
        try {
            return implementor.getInterface(null, clasz);
        } catch (ScriptException ex) {
            // XXX handle exception
        }
        return null;
    }
    /**
     * Reset the java-php request handler and remove all php specific
     * script objects from local bindings.
     */
    public void resetRequest() throws Exception {
        try {
            PHPBridge.resetRequest();
            Namespace scope = getNamespace(ScriptContext.ENGINE_SCOPE);
            Set entries = scope.keySet();
            // Keys are collected first and removed in a second pass, because removing entries
            // while iterating the key set could break the iterator.
            Vector removeList = new Vector(100);
            for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                Object key = iterator.next();
                // Only String keys bound to PhpZvalProxy values are removed; all other bindings
                // survive into the next request.
                if (key instanceof String && scope.get(key) instanceof PhpZvalProxy) {
                    removeList.add(key);
                }
            }
            for (Enumeration i = removeList.elements(); i.hasMoreElements(); ) {
                scope.remove(i.nextElement());
            }
        } catch (Exception e) {
            // XXX handle error
            throw e;
        } catch (Throwable e) {
            // XXX handle error
            throw new Exception(e);
        }
    }
}
