// Stand-in for the host platform's DBIcon: only the members this plug-in calls.
package org.jkiss.dbeaver.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;

import org.jkiss.dbeaver.Log;

/**
 * An icon given by a path. A class declares its icons as static DBIcon fields and calls
 * loadIcons(itself); each path is then looked up as a classpath resource next to that class
 * (Class.getResource), so "tree/a.svg" declared in com.x.Icons is read from "com/x/tree/a.svg".
 */
public class DBIcon implements DBPImage {

    private static final Log log = Log.getLog(DBIcon.class);

    private final String path;
    private String location;

    public DBIcon(String id, String path) {
        this.path = path;
    }

    /**
     * URL of the icon's file once loadIcons found it; null before, or when it is missing.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Resolves the files of every static DBIcon field of the class. A missing file is logged and
     * leaves that icon without a location.
     */
    public static void loadIcons(Class<?> iconsClass) {
        for (Field field : iconsClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !DBIcon.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                DBIcon icon = (DBIcon) field.get(null);
                if (icon == null) {
                    continue;
                }
                URL url = iconsClass.getResource(icon.path);
                if (url == null) {
                    log.warn("Icon '" + icon.path + "' of " + iconsClass.getName() + "." + field.getName() + " not found");
                } else {
                    icon.location = url.toString();
                }
            } catch (IllegalAccessException e) {
                log.warn("Cannot read icon field " + iconsClass.getName() + "." + field.getName(), e);
            }
        }
    }
}
