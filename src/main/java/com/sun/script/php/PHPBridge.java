package com.sun.script.php;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.script.Namespace;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class contains native methods to be used by the native PHP extension
 * code that is embedded in PHP. It also contains methods that the native
 * code will use as callbacks.
 */
public class PHPBridge
{
    // The name of the library with the native PHP engine code
    static {
	// Loaded once when the class initializes. Every native method below needs this library, so if
	// it is missing, the first use of the class fails with UnsatisfiedLinkError.
	System.loadLibrary("php5");
    }

    // Initializes the native PHP engine
    public static native void init();

    // Shuts down the native PHP engine
    public static native void term();

    // This method invokes an arbitrary function identified by name.
    // obj is a pointer to the object's zval, or zero if name refers to a function.
    public static native Object invokeMethod(Writer output, long obj, String name, Object[] args)
	throws Throwable;

    // Waits the number of seconds given by the com.sun.php.pause property, if set.
    public static void pause() {
	// Integer.getInteger reads a system property. If the property is absent or not numeric it
	// returns null, and no pause happens.
	Integer pause = Integer.getInteger("com.sun.php.pause");
	if (pause != null) {
	    int delay = pause.intValue();
	    PHPBridge.sleep();
	    try {
		// The property is in seconds and is converted to milliseconds, so 5 sleeps 5000 ms. An
		// interrupt ends the wait early without an error.
		Thread.currentThread().sleep(delay * 1000);
	    } catch (Exception e) {}
	}
    }

    // Native hook invoked before pausing
    public static native void sleep();

    // This method resets the native per-request state when one response completed
    // and the next starts
    public static native void resetRequest() throws Throwable;

    // This method executes PHP code ("input")
    // and outputs the result to Writer "output"
    public static native void execute(
	Reader input, Writer output,
	HttpServletRequest request, HttpServletResponse response, Servlet servlet,
	Namespace scope, boolean isCommandLine)
	throws Throwable;

    // Callback methods that are invoked as a result of the PHP code executing

    // Append a single entry to a PHP Array of variables
    public static native void pushArrayElem(String key, String value, long arrayPtr);

    // Return the key/value set that will be pushed onto the Value (e.g. $_SERVER) array
    private static HashMap getServerVariableHash(
	HttpServlet servlet, HttpServletRequest request) {
	// Keys are PHP $_SERVER names. A value is null when the request has no such header or user,
	// and it is pushed as it is.
	HashMap headers = new HashMap();
	servlet.getServletContext();

	headers.put("REQUEST_METHOD", request.getMethod());
	headers.put("SERVER_PROTOCOL", request.getProtocol());

	String uri = request.getRequestURI();
	// The same request URI is used for PHP_SELF, REQUEST_URI and SCRIPT_NAME.
	headers.put("PHP_SELF", uri);
	headers.put("REQUEST_URI", uri);
	headers.put("SCRIPT_NAME", uri);

	headers.put("SERVER_PORT", String.valueOf(request.getServerPort()));
	headers.put("SERVER_NAME", request.getServerName());

	headers.put("REMOTE_ADDR", request.getRemoteAddr());
	headers.put("REMOTE_HOST", request.getRemoteHost());
	headers.put("REMOTE_USER", request.getRemoteUser());

	headers.put("HTTP_ACCEPT_LANGUAGE", request.getHeader("Accept-Language"));
	headers.put("HTTP_USER_AGENT", request.getHeader("User-Agent"));
	headers.put("HTTP_ACCEPT", request.getHeader("Accept"));

	headers.put("SCRIPT_FILENAME", request.getPathTranslated());
	return headers;
    }

    /**
     * Copies each server variable into the native array at arrayPtr. The order of the PHP array
     * follows HashMap iteration, so it is unspecified.
     */
    public static void makeServerVariableArray(
	HttpServlet servlet, HttpServletRequest request, long arrayPtr) {
	HashMap headers = getServerVariableHash(servlet, request);
	Set keys = headers.keySet();
	Iterator iter = keys.iterator();

	while (iter.hasNext()) {
	    Object key = iter.next();
	    Object value = headers.get(key);
	    // These casts hold because every key and value put into the map is a String or null.
	    pushArrayElem((String) key, (String) value, arrayPtr);
	}
    }

    // Process something given to us from the PHP header function:
    // e.g. header("location:CLIENTRESPONSEPAGE")
    public static void headerHelper(
	HttpServletResponse response, String headerString, boolean replace)
	throws Exception {
	String errorMsg = "Malformed argument passed to header - " + headerString;
	int offset;
	String key;
	String value;

	// Outside a servlet there is no response, so header calls are ignored instead of failing.
	if (response == null) {
	    return;
	}

	// A status line needs two spaces. "HTTP/1.1 404 Not Found" gives code 404 and message "Not
	// Found". "HTTP/1.1 404" is rejected because no space follows the code.
	if (headerString.startsWith("HTTP/1")) {
	    // response line is of the form HTTP/1.x <code> <message>
	    offset = headerString.indexOf(" ");
	    if (offset == -1) {
		throw new IllegalArgumentException(errorMsg);
	    }
	    headerString = headerString.substring(offset + 1);
	    offset = headerString.indexOf(" ");
	    if (offset == -1) {
		throw new IllegalArgumentException(errorMsg);
	    }
	    String statusString = headerString.substring(0, offset);
	    String messageString = headerString.substring(offset + 1).trim();
	    int statusCode;
	    try {
		statusCode = Integer.parseInt(statusString);
	    } catch (NumberFormatException ne) {
		throw new IllegalArgumentException(errorMsg);
	    }
	    // Any other code is sent with sendError, which commits the response.
	    if ((statusCode != HttpServletResponse.SC_OK) &&
		(statusCode != HttpServletResponse.SC_MOVED_TEMPORARILY)) {
		// 200 and 302 need no error response.
		response.sendError(statusCode, messageString);
	    }
	    return;
	}

	// Handle normal headers of the format Key: Value
	offset = headerString.indexOf(":");
	if (offset == -1) {
	    throw new IllegalArgumentException(errorMsg);
	}
	key = headerString.substring(0, offset);

	// Skips the colon and any spaces after it, so "Location:  /a" gives "/a". The loop runs at
	// least once, so a trailing colon gives an empty value.
	do {
	    offset++;
	} while (offset < headerString.length() && headerString.charAt(offset) == ' ');

	value = headerString.substring(offset).trim();

	// Matching is case-sensitive and the key is not trimmed, so "content-type" or "Location " goes
	// to the generic branch.
	if (key.equals("Content-type")) {
	    response.setContentType(value);
	} else if (key.equals("Location")) {
	    // sendRedirect() is slightly different from setting the Location header
	    // i.e. send rather than set
	    response.sendRedirect(value);
	} else {
	    // With replace true, earlier values of the same name are overwritten; with false, another
	    // value is added.
	    if (replace) {
		response.setHeader(key, value);
	    } else {
		response.addHeader(key, value);
	    }
	}
    }

    // Read raw bytes from the HTTP POST data.
    // Return number of bytes read; -1 at EOF.
    public static int readPostHelper(
	HttpServletRequest request, byte[] buffer, int maxlen)
	throws Exception {
	InputStream input = request.getInputStream();
	return input.read(buffer);
    }

    /**
     * Any other operation code only reads and returns the current value.
     */
    private static final int ADD_SESSION_VAR = 1;
    private static final int REMOVE_SESSION_VAR = 2;
    
    // Get, set or remove a session value
    // Return previous value
    public static Object sessionHelper( 
        HttpServletRequest request, String key, Object value, int operation) {
        HttpSession session;
        // Removing must not create a session. If there is none, there is nothing to return.
        if  ( operation == REMOVE_SESSION_VAR ) {
            session = request.getSession( false );
            if (  session == null )                
                return null;
        } else {
            session = request.getSession( true );
        }
        Object oldValue = (Object) session.getAttribute(key);
        if ( operation == ADD_SESSION_VAR ) {
            session.setAttribute(key, value);
        }
        if  ( operation == REMOVE_SESSION_VAR ) {
            if ( oldValue != null ) {
                session.removeAttribute( key );
            }            
            // if session no longer has attributes, remove it
            int iCount=0;
            // Counts the remaining attributes. Once the last one is gone, the session is
            // invalidated.
            for ( Enumeration e = session.getAttributeNames();
                e.hasMoreElements();
                iCount++ ) e.nextElement();
            if  ( iCount == 0 ) {
                session.invalidate();
            }
        }
        return oldValue;
    }
}
