package com.sun.script.php;

import javax.script.ScriptEngine;
import javax.script.http.GenericHttpScriptContext;
import javax.script.http.HttpScriptContext;
import javax.script.http.HttpScriptServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The implementation of a servlet for the PHP scripting language.
 */
public class PHPServlet extends HttpScriptServlet {
    private ServletConfig config;

    static {
	// Native initialization runs when this servlet class loads, separately from the engine class.
	PHPBridge.init();
    }

    public void init(ServletConfig config) throws ServletException {
	// Optionally wait before serving, see PHPBridge.pause()
	PHPBridge.pause();
        // Stored after the optional pause, so getServletConfig returns null while the wait lasts.
        this.config = config;
    }

    public void destroy() {
        // Shuts down the native engine that every engine created here relies on.
        PHPBridge.term();
    }

    public HttpScriptContext getContext(HttpServletRequest request, 
					HttpServletResponse response) 
	throws javax.servlet.ServletException {
	// XXX there should be a way to know whether we can use a GenericHttpScriptContext.
	HttpScriptContext ctx = new GenericHttpScriptContext();
	ctx.initialize(this,request,response);
        return ctx;
    }

    public ServletConfig getServletConfig() { return config; }

    public ScriptEngine getEngine(HttpServletRequest request) {
	// A new engine is created per request, but its engine scope comes from the serving thread, so
	// requests on one thread share that thread's bindings.
	return new PHPScriptEngine();
    }

    public void releaseEngine(ScriptEngine engine) {
	// noop
    }

    public String getServletInfo() {
        return "PHPServlet";
    }
}
