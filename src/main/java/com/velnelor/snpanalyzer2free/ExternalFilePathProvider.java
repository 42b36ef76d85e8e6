/*
 * Finds the native engine files by name and returns an absolute path or null. A base directory set
 * by SetEnforcedRuntimeBase wins outright. Otherwise the directory holding the marker resource
 * snpanalyzer2.copy is used, which is the folder containing the jar or the classes folder. Failing
 * that, the JRE's lib/applet folder is tried. Lookups by index remember each path once it is
 * found.
 */
package com.velnelor.snpanalyzer2free;

import java.io.File;
import java.net.URLDecoder;

public class ExternalFilePathProvider {

    /**
     * These indexes select entries in ENGINE_EXE_NAMES and CACHED_ENGINE_EXE_NAMES; the two
     * arrays must stay in the same order.
     */
    public static final int
            FILE_GOSNP_CONF = 0,
            FILE_GOSNP_EXE = 1,
            FILE_CRSSSNP_EXE = 2,
            FILE_CRSSHAP_EXE = 3,
            FILE_FDR_EXE = 4;

    private ExternalFilePathProvider() {
    }


    protected static final String[] ENGINE_EXE_NAMES = new String[]{
            "snpanalyzer.conf",
            "snpanalyzer.exe",
            "cross_tabulation.exe",
            "hapcross_analysis.exe",
            "fdr_calculation.exe",};

    protected static String[] CACHED_ENGINE_EXE_NAMES = new String[]{
            null,
            null,
            null,
            null,
            null,
    };

    private static final String issuer_file = "snpanalyzer2.copy";

    /**
     * Returns the canonical java.home path followed by lib/applet and a trailing separator. It
     * returns null when the property is missing, the folder does not exist or resolving the path
     * fails.
     */
    protected static String
    Find_JRE_LIB_APPLET() {
        try {
            String jre_home = System.getProperty("java.home", "NA");
            if ("NA".equals(jre_home)) return null;

            String res = new File(jre_home).getCanonicalPath() + File.separator + "lib" + File.separator + "applet" + File.separator;

            if (new File(res).exists())
                return res;
            System.out.println("Not exist dir " + res);

        } catch (Exception e) {
            System.out.println("no permission");

        }
        return null;
    }


    public static String GET_NATIVE_FILE_PATH(int whichExe) {
        // Only successful lookups are cached, so a missing file is searched for again on every
        // call.
        if (CACHED_ENGINE_EXE_NAMES[whichExe] != null) return CACHED_ENGINE_EXE_NAMES[whichExe];
        // Turns any '/' in the stored name into the platform separator.
        String thisExeName = ENGINE_EXE_NAMES[whichExe].replaceAll("\\/", "\\" + File.separator);

        String found = GET_NATIVE_FILE_PATH(thisExeName);
        if (found != null) CACHED_ENGINE_EXE_NAMES[whichExe] = found;
        return CACHED_ENGINE_EXE_NAMES[whichExe];
    }

    private static String enforced_runtime_base = null;

    public static void SetEnforcedRuntimeBase(String path) {
        System.out.println("SetEnforcedRuntimeBase to " + path);
        enforced_runtime_base = path;
    }

    public static String GET_NATIVE_FILE_PATH(String thisExeName) {
        if (enforced_runtime_base != null) {
            // The forced base is used without checking that the file exists.
            return enforced_runtime_base + File.separator + thisExeName;
        }

        String resourcePath = null;
        String exePath = null;

        int found_result = 0;
        String[] found_result_s = {"not found", "jar dir", "classes dir", "jre/lib/applet", "user input",};

        try {
            ClassLoader classLoader = ExternalFilePathProvider.class.getClassLoader();
            // If the marker resource is missing, getResource returns null, and the resulting
            // exception sends the search to the JRE folder.
            resourcePath = classLoader.getResource(issuer_file).getPath();

            String defaultEncoding = "utf8";
            resourcePath = URLDecoder.decode(resourcePath, defaultEncoding);

            // Traced example: file:/C:/dir/app.jar!/snpanalyzer2.copy loses the file:/ prefix, is
            // cut before jar! and then at the last slash, leaving C:/dir, the folder that holds
            // the jar.
            if (resourcePath.indexOf("jar!") >= 0) {
                found_result = 1;

                resourcePath = resourcePath.substring("file:/".length());
                resourcePath = resourcePath.substring(0, resourcePath.lastIndexOf("jar!"));
                resourcePath = resourcePath.substring(0, resourcePath.lastIndexOf("/"));
                exePath = new File(resourcePath).getCanonicalPath() + File.separator + thisExeName;
            } else {
                // not jar
                found_result = 2;

                // Outside a jar the marker sits in the classes folder, so the path up to the
                // marker's name is that folder.
                resourcePath = resourcePath.substring(0, resourcePath.lastIndexOf(issuer_file));
                exePath = new File(resourcePath).getCanonicalPath() + File.separator + thisExeName;
            }

            // A missing file here also falls through to the JRE folder search.
            if (!new File(exePath).exists()) throw new Exception("exe file not exist:" + exePath);
            exePath = new File(exePath).getCanonicalPath();

        } catch (Exception e) {
            found_result = 0;
            try {
                found_result = 3;
                exePath = Find_JRE_LIB_APPLET() + File.separator + thisExeName;

                if (!new File(exePath).exists()) throw new Exception("exe file not exist");

            } catch (Exception e2) {
                found_result = 0;
                exePath = null;
            }
        }

        return exePath;
    }

    public static void main(String[] args) {
        GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_EXE);
    }
}
