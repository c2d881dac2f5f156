/*
 * Stub: a small working replacement for the class of the same name in a library outside this
 * project, written from what this library calls (see README, "Stubs").
 */
package com.tibco.ui.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application's registry of plugin classes, by API name, in the order of registration.
 */
public class PluginRegistry {
    private static final PluginRegistry registry = new PluginRegistry ();

    private final Map pluginsByApi = new HashMap ();

    public static PluginRegistry getRegistry () {
        return registry;
    }

    /**
     * Records pluginClass under apiName; the name and version are not used for lookups.
     */
    public void registerPlugin (String apiName, Class pluginClass, String pluginName,
                                             int version) {
        List plugins = (List) pluginsByApi.get (apiName);
        if (plugins == null) {
            plugins = new ArrayList ();
            pluginsByApi.put (apiName, plugins);
        }
        plugins.add (pluginClass);
    }

    public int getPluginApiCount (String apiName) {
        List plugins = (List) pluginsByApi.get (apiName);
        return plugins == null ? 0 : plugins.size ();
    }

    /**
     * A new instance of the n-th class recorded under apiName, made with its no-argument
     * constructor; null when it cannot be made.
     */
    public Object getNthPlugin (String apiName, int n) {
        try {
            Class pluginClass = (Class) ((List) pluginsByApi.get (apiName)).get (n);
            return pluginClass.newInstance ();
        } catch (Exception ex) {
            return null;
        }
    }
}
