/*
 * Describes a Groovy engine to the javax.script discovery API through fixed names, extension and
 * parameter values, plus helpers that build Groovy source text. Each getScriptEngine call creates
 * a new engine, and getMimeTypes returns an empty array.
 */
package com.sun.script.groovy;

import com.sun.script.util.ScriptEngineInfoBase;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

public class GroovyScriptEngineFactory extends ScriptEngineInfoBase implements ScriptEngineFactory
{
    public String[] getExtensions()
    {
        return new String[]{"groovy"};
    }

    public String[] getNames()
    {
        return new String[]{"groovy"};
    }

    public Object getParameter(String key)
    {
        // A null key throws NullPointerException from equals, and any key not listed here throws
        // IllegalArgumentException.
        if (key.equals("javax.script.name"))
            return "Groovy";
        else if (key.equals("javax.script.engine"))
            return "Groovy Script Engine";
        else if (key.equals("javax.script.engine_version"))
            return "1.0";
        else if (key.equals("javax.script.language"))
            return "Groovy";
        else if (key.equals("javax.script.language_version"))
            return "1.0-beta4";
        else if (key.equals("THREADING"))
            return "MULTITHREADED";
        else
            throw new IllegalArgumentException("Invalid key");
    }

    public ScriptEngine getScriptEngine()
    {
        return new GroovyScriptEngine();
    }

    public String getMethodCallSyntax(String obj, String m, String[] args)
    {
        String ret = "";
        // Builds obj.m(a,b) by adding a comma after each argument but the last and closing after
        // the last one, while the zero case yields obj.m().
        ret += obj + "." + m + "(";
        int len = args.length;
        switch (len)
        {
        case 0:
            ret += ")";
            break;
        default:
            for (int i = 0; i < len; i++)
            {
                ret += args[i];
                if (i != len-1)
                    ret += ",";
                else
                    ret += ")";
            }
        }
        return ret;
    }

    public String getOutputStatement(String arg)
    {
        return "println(" + arg + ")";
    }

    public String getProgram(String[] statements)
    {
        int len = statements.length;
        String ret = "";
        // Ends every statement with a semicolon, so {"a", "b"} gives "a;b;" and an empty array
        // gives "".
        for(int i = 0; i < len; i++) {
            ret += statements[i] + ";";
        }
        return ret;
    }

    public String[] getMimeTypes()
    {
        return new String[0];
    }
}
