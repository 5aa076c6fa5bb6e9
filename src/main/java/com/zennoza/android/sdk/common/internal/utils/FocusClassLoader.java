package com.zennoza.android.sdk.common.internal.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Finds the classes of given packages (each package itself, not its sub-packages).
 * <p>
 * Classes are listed from the class loader's resources for the package path, both directories
 * and jar entries. An APK holds no class files as resources, so when a package is not found that
 * way the application's dex file is listed instead.
 * <p>
 * Type erasure keeps this from filtering by {@code T}: every class of the packages is returned and
 * callers filter, e.g. by annotation.
 *
 * @param <T> the type the caller expects the classes to extend
 */
public class FocusClassLoader<T> {

    private static final String CLASS_SUFFIX = ".class";

    public FocusClassLoader() {
    }

    /**
     * @return the classes of the given packages that could be loaded, in name order; never null
     * @throws IOException when the class loader's resources cannot be read
     */
    @SuppressWarnings("unchecked")
    public Set<Class<? extends T>> find(String[] packageNames, Context context) throws IOException {
        // Insertion order keeps the name order of the sorted classNames below.
        Set<Class<? extends T>> classes = new LinkedHashSet<>();
        if (packageNames == null) {
            return classes;
        }

        // The class's own loader comes first. The context's loader is used only when that loader
        // is null.
        ClassLoader loader = FocusClassLoader.class.getClassLoader();
        if (loader == null && context != null) {
            loader = context.getClassLoader();
        }
        if (loader == null) {
            return classes;
        }

        // Sorted, with duplicates dropped when a package is listed twice or is found in several
        // resources.
        Set<String> classNames = new TreeSet<>();
        for (String packageName : packageNames) {
            if (packageName == null || packageName.length() == 0) {
                continue;
            }
            Set<String> packageClassNames = new TreeSet<>();
            addResourceClassNames(loader, packageName, packageClassNames);
            // The dex file is consulted only for a package that yielded no class names from
            // resources.
            if (packageClassNames.isEmpty()) {
                addDexClassNames(context, packageName, packageClassNames);
            }
            classNames.addAll(packageClassNames);
        }

        for (String className : classNames) {
            try {
                // Loaded with initialize set to false, so static initializers do not run while
                // scanning. They run later, on first use by the caller.
                classes.add((Class<? extends T>) Class.forName(className, false, loader));
            } catch (Throwable t) {
                // a class that cannot be loaded is skipped
                if (BaseContextUtils.isDebuggable()) {
                    t.printStackTrace();
                }
            }
        }
        return classes;
    }

    private static void addResourceClassNames(ClassLoader loader, String packageName, Set<String> classNames)
            throws IOException {
        String packagePath = packageName.replace('.', '/');
        // Returns every classpath root that holds this directory, so a package split across
        // directories and jars is merged.
        Enumeration<URL> resources = loader.getResources(packagePath);
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            String protocol = resource.getProtocol();
            if ("file".equals(protocol)) {
                // listFiles returns null when the path is not a directory or cannot be read.
                File[] files = toFile(resource).listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    // Subdirectories are sub-packages and are skipped.
                    if (file.isFile()) {
                        addClassName(packageName, file.getName(), classNames);
                    }
                }
            } else if ("jar".equals(protocol)) {
                JarURLConnection connection = (JarURLConnection) resource.openConnection();
                // Without caching, the JarFile is not shared through the URL cache, so closing it
                // below affects no other user.
                connection.setUseCaches(false);
                JarFile jarFile = connection.getJarFile();
                try {
                    String prefix = packagePath + "/";
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        String entryName = entries.nextElement().getName();
                        // Direct children only. With prefix "a/b/", "a/b/C.class" is kept and
                        // "a/b/c/D.class" is not.
                        if (entryName.startsWith(prefix) && entryName.indexOf('/', prefix.length()) < 0) {
                            addClassName(packageName, entryName.substring(prefix.length()), classNames);
                        }
                    }
                } finally {
                    jarFile.close();
                }
            }
        }
    }

    private static void addClassName(String packageName, String fileName, Set<String> classNames) {
        // Nested classes such as "Outer$Inner.class" are kept. package-info declares no type and
        // is excluded.
        if (fileName.endsWith(CLASS_SUFFIX) && !fileName.equals("package-info.class")) {
            classNames.add(packageName + "." + fileName.substring(0, fileName.length() - CLASS_SUFFIX.length()));
        }
    }

    private static File toFile(URL resource) {
        try {
            return new File(resource.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            // The raw path keeps any URL escapes such as %20 undecoded.
            return new File(resource.getPath());
        }
    }

    /**
     * Lists the package's classes from the application's dex file; any failure (e.g. no dex file
     * on a JVM) leaves the set unchanged.
     */
    @SuppressWarnings("deprecation")
    private static void addDexClassNames(Context context, String packageName, Set<String> classNames) {
        if (context == null) {
            return;
        }
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(context.getPackageCodePath());
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                // Same direct-child rule as for jars: "a.b.C" and "a.b.C$D" are kept, while
                // "a.b.c.D" is not.
                if (className.startsWith(packageName + ".")
                        && className.indexOf('.', packageName.length() + 1) < 0) {
                    classNames.add(className);
                }
            }
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        } finally {
            if (dexFile != null) {
                try {
                    // A failure to close is ignored, so it cannot hide a result already collected.
                    dexFile.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }
}
