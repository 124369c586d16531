/*
 * Describes the PHP engine for javax.script discovery: the name and extension "php", no MIME
 * types, and fixed parameter values. It also builds engine instances. Its helpers turn Java
 * strings into PHP text for method calls, echo statements and whole programs.
 */
package com.sun.script.php;

import com.sun.script.util.ScriptEngineInfoBase;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

/**
 * Factory class for PHP script engine.
 */
public class PHPScriptEngineFactory extends ScriptEngineInfoBase
    implements ScriptEngineFactory {
    public PHPScriptEngineFactory() {
	// nothing to do
    }

    public String[] getExtensions() {
	return new String[] { "php" };
    }

    public String[] getNames() {
	return new String[] { "php" };
    }

    public String[] getMimeTypes() {
	// Because the array is empty, a lookup by MIME type never selects this engine.
	return new String[] {};
    }

    public Object getParameter(String key) {
	if (key.equals("javax.script.name")) {
	    return "php";
	} else if (key.equals("javax.script.engine")) { 
	    return "PHP";
	} else if (key.equals("javax.script.engine_version")) {
	    return "1.0"; 
	} else if (key.equals("javax.script.language")) {
	    return "PHP"; 
	} else if (key.equals("javax.script.language_version")) {
	    // XXX revisit - get actual value - remove hardcoded version
	    return "5.01";
	} else if (key.equals("THREADING")) {
	    return "STATELESS";
	} else {
	    // Unknown keys throw rather than return null, so callers must stick to the listed keys.
	    throw new IllegalArgumentException("Invalid key");
	}
    }

    public ScriptEngine getScriptEngine() {
	try {
	    return new PHPScriptEngine();
	} catch (UnsatisfiedLinkError e) {
	    // XXX handle exception
	    e.printStackTrace();
	}
	// Reached when the native library cannot be linked, so callers may receive null.
	return null;
    }

    public String getMethodCallSyntax(String var, String method, String[] args) {
	// For example, ("obj", "f", {"1", "2"}) yields "$obj->f(1,2)" and no arguments yields
	// "$obj->f()"; arguments are inserted verbatim, without quoting.
	String call = "$" + var + "->" + method + "(";	
	int argc = args.length;
	if (argc == 0) {
	    call += ")";
	} else {
	    for (int i = 0; i < argc; i++) {
		call += args[i];
		if (i == argc - 1) {
		    call += ")";
		} else {
		    call += ",";
		}
	    }
	}
	return call;
    }

    public String getOutputStatement(String toDisplay) {
	return "echo(" + toDisplay + ")";
    }

    public String getProgram(String[] statements) {
	int argc = statements.length;
	// For example, {"a()", "b()"} yields "<?a();b();?>" and an empty array yields "<??>".
	String program = "<?";
	for (int i = 0; i < argc; i++) 
	    program += statements[i] + ";";
	program += "?>";
	return program;
    }
}
