/*
 * Command-line tool that adds or removes a java.library.path setting in a Tomcat startup script,
 * which is either a shell script or a Windows batch file. main builds a helper from the file name
 * and library path. addJavaLibraryPath or removeJavaLibraryPath then reads the whole file into a
 * Vector of lines, hands it to the edit method for that file type, and writes it back only when
 * that method reports a change. Each edit method changes the Vector in place and returns true when
 * the file needs no rewrite.
 */
package com.sun.script.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JwsdpCobundleInstallHelper {
    /**
     * Path of the script, which is both read and overwritten.
     */
    String fileName;
    /**
     * Library directory; it goes unchanged into the match patterns and into the lines written.
     */
    String argLibraryPath;

    public JwsdpCobundleInstallHelper(String fileName, String argLibraryPath) {
        this.fileName = fileName;
        this.argLibraryPath = argLibraryPath;
    }

    // remove the addition to CATALINA_OPTS in tomcat startup script
    boolean removeJavaLibraryPathInShellScript(Vector contents)
        throws Exception {
        boolean found = false;
        int size = contents.size();
        int cur = 0;
        // Cuts a shell comment from the first # to the end of the line. This copy is used only for
        // matching, so a commented-out setting never counts, and the Vector keeps the original
        // line.
        Pattern foundPattern = Pattern.compile("#.*$");
        // Matches only the full line the add method writes; with /opt/lib it matches
        // CATALINA_OPTS="-Djava.library.path=/opt/lib $CATALINA_OPTS".
        String jdkLibraryPathPattern = "\\s*CATALINA_OPTS=.*\"-Djava.library.path=" +
            argLibraryPath + "\\s+\\$CATALINA_OPTS\\s*\"$";
        debugPrint("pattern = " + jdkLibraryPathPattern);
        Pattern pattern = Pattern.compile(jdkLibraryPathPattern);
        Matcher foundMatcher, matcher;
        String curLine;
        while (cur < size) {
            curLine = (String) contents.get(cur);
            foundMatcher = foundPattern.matcher(curLine);
            curLine = foundMatcher.replaceFirst("");
            matcher = pattern.matcher(curLine);
            if (matcher.matches()) {
                debugPrint("matches regexp");
                // The loop stops at the first match, so only one line is removed and the export
                // line stays.
                contents.remove(cur);
                found = true;
                break;
            }
            cur++;
        }
        // Inverted, so true means nothing was removed and the file need not be written.
        return !found; 
    }

    // modify tomcat startup script to add CATALINA_OPTS
    boolean addJavaLibraryPathInShellScript(Vector contents)
        throws Exception {
        boolean found = false;
        int size = contents.size();
        int cur = 0;
        Pattern foundPattern = Pattern.compile("#.*$");
        // Looser than the removal pattern: any text after the path and whitespace is accepted, so
        // any existing setting for this path counts as present.
        String jdkLibraryPathPattern = "\\s*CATALINA_OPTS=.*\"-Djava.library.path=" +
            argLibraryPath + "\\s+.*";
        debugPrint("pattern = " + jdkLibraryPathPattern);
        Pattern pattern = Pattern.compile(jdkLibraryPathPattern);
        Matcher foundMatcher, matcher;
        String curLine;
        while (cur < size) {
            curLine = (String) contents.get(cur);
            foundMatcher = foundPattern.matcher(curLine);
            curLine = foundMatcher.replaceFirst("");
            matcher = pattern.matcher(curLine);
            if (matcher.matches()) {
                debugPrint("matches regexp");
                found = true;
                break;
            }
            cur++;
        }
        if (!found) {
            // Index size is one past the last line because nothing was removed, so both lines are
            // appended at the end, with the export at size+1.
            contents.insertElementAt("CATALINA_OPTS=\"-Djava.library.path=" +
                                     argLibraryPath + " $CATALINA_OPTS\"", size);
            contents.insertElementAt("export CATALINA_OPTS", size+1);
        }
        return found; 
    }

    // modify tomcat startup bat script to add CATALINA_OPTS
    // and also add bin directory to PATH
    boolean addModificationInBatchFile(Vector contents)
        throws Exception {
        boolean found = false;
        int size = contents.size();
        int cur = 0;
        // Blanks out every line that starts with rem, so commented-out batch lines cannot match.
        Pattern foundPattern = Pattern.compile("^\\s*rem\\s*.*$");
        // Turns each backslash or slash into an escaped backslash for the regex, so C:/jwsdp/bin
        // and C:\jwsdp\bin both match the text C:\jwsdp\bin.
        String argLibraryPathEscaped =
            argLibraryPath.replaceAll("\\\\", "\\\\\\\\").replaceAll("/", "\\\\\\\\");
        String jdkLibraryPathPattern = "\\s*set CATALINA_OPTS=-Djava.library.path=" +
            argLibraryPathEscaped + "\\s+" + ".*";
        debugPrint("pattern = " + jdkLibraryPathPattern);
        Pattern pattern = Pattern.compile(jdkLibraryPathPattern);
        Matcher foundMatcher, matcher;
        String curLine;
        while (cur < size) {
            curLine = (String) contents.get(cur);
            foundMatcher = foundPattern.matcher(curLine);
            curLine = foundMatcher.replaceFirst("");
            debugPrint("curLine = " + curLine);
            matcher = pattern.matcher(curLine);
            if (matcher.matches()) {
                debugPrint("matches regexp");
                found = true;
                break;
            }
            cur++;
        }
        if (!found) {
            // line has windows file separator
            String argLibraryPathWindows = argLibraryPath.replaceAll("/", "\\\\");
            contents.insertElementAt("set CATALINA_OPTS=-Djava.library.path=" +
                    argLibraryPathWindows + " %CATALINA_OPTS%", size);
            // Also puts the library directory at the front of PATH.
            contents.insertElementAt("set PATH=" +
                    argLibraryPathWindows +  ";%PATH%", size+1);
        }
        return found; 
    }

    // remove modification made in add...
    boolean removeModificationInBatchFile(Vector contents)
        throws Exception {
        boolean notFound = true;
        int size = contents.size();
        int cur = 0;
        String argLibraryPathEscaped =
            argLibraryPath.replaceAll("\\\\", "\\\\\\\\").replaceAll("/", "\\\\\\\\");
        debugPrint("modified path = " + argLibraryPathEscaped);

        Pattern foundPattern = Pattern.compile("^\\s*rem\\s*.*$");
        // Strict form: matches only the CATALINA_OPTS line that the add method writes.
        String jdkLibraryPathPattern = "\\s*set CATALINA_OPTS=-Djava.library.path=" +
            argLibraryPathEscaped + "\\s+%CATALINA_OPTS%\\s*$";
        debugPrint("pattern = " + jdkLibraryPathPattern);
        Pattern pattern = Pattern.compile(jdkLibraryPathPattern);

        // Matches the PATH line that the add method writes.
        String jdkLibraryPathNear = "\\s*set PATH=" + argLibraryPathEscaped + ";%PATH%$";
        debugPrint("pattern = " + jdkLibraryPathNear);
        Pattern pattern1 = Pattern.compile(jdkLibraryPathNear);

        Matcher foundMatcher, matcher, matcher1;
        String curLine;

        while (cur < size) {
            curLine = (String) contents.get(cur);
            foundMatcher = foundPattern.matcher(curLine);
            curLine = foundMatcher.replaceFirst("");
            debugPrint("curLine = " + curLine);
            matcher = pattern.matcher(curLine);
            if (matcher.matches()) {
                debugPrint("matches regexp");
                // After a removal the next line shifts into index cur, so cur is not advanced and
                // size is refreshed; every matching line goes, not just the first.
                contents.remove(cur);
                size = contents.size();
                notFound = false;
                continue;
            }

            matcher1 = pattern1.matcher(curLine);
            if (matcher1.matches()) {
                debugPrint("matches regexp1");
                contents.remove(cur);
                size = contents.size();
                notFound = false;
                continue;
            }
            cur++;
        }
        return notFound;
    }

    /**
     * Appends each line of the file, without its terminator, to the Vector. Any failure, such as a
     * missing file, prints the trace and returns false.
     */
    boolean readLines(Vector contents) throws IOException {
        FileReader fis = null;
        BufferedReader d = null;
        
        try {
            fis = new FileReader(fileName);
            d = new BufferedReader(fis);
            String aLine;

            while ((aLine = d.readLine()) != null) {
                contents.insertElementAt(aLine, contents.size());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (d != null)
                d.close();
            if (fis != null)
                fis.close();
        }
        return true;
    }

    /**
     * FileWriter truncates the file. newLine uses the running platform's line separator, so line
     * endings follow the platform rather than the original file.
     */
    boolean writeLines(Vector contents) throws IOException {
        FileWriter fos = null;
        BufferedWriter d = null;
        try {
            fos = new FileWriter(fileName);
            d = new BufferedWriter(fos);
            Enumeration e = contents.elements();
            String curString;
            while (e.hasMoreElements()) {
                curString = (String) e.nextElement();
                d.write(curString, 0, curString.length());
                d.newLine();
            }
            System.out.println("Modified Startup file " + fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (d != null)
                d.close();
            if (fos != null)
                fos.close();
        }
        return true;
    }

    boolean addJavaLibraryPath() throws Exception {
        Vector fileContents = new Vector(100);
        boolean status = readLines(fileContents);
        if (status == false)
            return false;

        // The edit is chosen by file ending; any other name returns false without touching the
        // file.
        if (fileName.matches(".+.sh$")) {
            if (addJavaLibraryPathInShellScript(fileContents) == true) {
                // already found; no need to write again
                return true;
            }
        // for startup script on windows
        } else if (fileName.matches(".+.bat$")) {
            if (addModificationInBatchFile(fileContents) == true) {
                // already found; no need to write again
                return true;
            }
        } else {
            return false;
        }

        // Reached only when the edit changed the Vector.
        status = writeLines(fileContents);
        return status;
    }

    boolean removeJavaLibraryPath() throws Exception {
        Vector fileContents = new Vector(100);
        boolean status = readLines(fileContents);
        if (status == false)
            return false;

        // Same dispatch as in addJavaLibraryPath. A true result here means nothing matched.
        if (fileName.matches(".+.sh$")) {
            if (removeJavaLibraryPathInShellScript(fileContents) == true) {
                // nothing found; no need to write again
                return true;
            }
        // for startup script on windows
        } else if (fileName.matches(".+.bat$")) {
            if (removeModificationInBatchFile(fileContents) == true) {
                // nothing found; no need to write again
                return true;
            }
        } else {
            return false;
        }

        status = writeLines(fileContents);
        return status;
    }

    /**
     * Arguments are the option, the script path and the library path. The exit status is 0 only on
     * success; too few arguments, an unknown option, a failed edit or an exception all give -1.
     */
    public static void main(String[] args) {
        int status = -1;
        if (args.length < 3) {
            System.err.println("Less number of argument");
            System.exit(status);
        }

        String option = args[0];
        JwsdpCobundleInstallHelper ciObj = 
            new JwsdpCobundleInstallHelper(args[1], args[2]);
    
        try {
            if (option.equals("--integrate")) {
                if (ciObj.addJavaLibraryPath() == true)
                    status = 0;
            } else if (option.equals("--revert")) {
                if (ciObj.removeJavaLibraryPath() == true)
                    status = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(status);     
    }

    /**
     * The body is empty, so every debug message is discarded.
     */
    public void debugPrint(String msg) {
    }

}
