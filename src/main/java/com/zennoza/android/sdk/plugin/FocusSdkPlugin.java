package com.zennoza.android.sdk.plugin;

import android.content.Context;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.FocusClassLoader;
import com.zennoza.android.sdk.services.impl.FocusApiMapping;
import com.zennoza.android.sdk.services.impl.FocusPluginApi;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Registers the SDK's plugin APIs.
 * <p>
 * A plugin API is a concrete {@link FocusPluginApi} subclass with a no-argument constructor in this
 * package. Each one is registered with {@link FocusApiMapping} for the request class it declares as
 * its first type argument, as a sync executor like the built-in APIs, so buffered requests of that
 * class are synced through it.
 */
public class FocusSdkPlugin {

    /**
     * Only this package is searched, so a plugin class placed in any other package is never
     * registered.
     */
    private static final String[] PLUGIN_PACKAGES = new String[]{"com.zennoza.android.sdk.plugin"};

    private FocusSdkPlugin() {
    }

    /**
     * Finds and registers the plugin APIs. A plugin that cannot be registered is skipped.
     */
    public static void initializePlugins(Context context) {
        try {
            for (Class<? extends FocusPluginApi> pluginClass : new FocusClassLoader<FocusPluginApi>().find(PLUGIN_PACKAGES, context)) {
                // The found classes are checked again here: an abstract class cannot be
                // instantiated, and a class outside the FocusPluginApi hierarchy has no request
                // class to register.
                if (!FocusPluginApi.class.isAssignableFrom(pluginClass)
                        || Modifier.isAbstract(pluginClass.getModifiers())) {
                    continue;
                }
                // Each plugin has its own catch, so a failing constructor or registration skips
                // only that plugin.
                try {
                    Class<? extends BaseRequest> requestClass = getRequestClass(pluginClass);
                    if (requestClass != null) {
                        FocusPluginApi<?, ?, ?> pluginApi = pluginClass.getDeclaredConstructor().newInstance();
                        FocusApiMapping.registerPluginApi(requestClass, pluginApi.setAsSyncExecutor());
                    }
                } catch (Throwable t) {
                    if (BaseContextUtils.isDebuggable()) {
                        t.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    /**
     * @return the request type argument the class gives {@link FocusPluginApi}, or null when it
     * gives none
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseRequest> getRequestClass(Class<?> pluginClass) {
        // Walks up the superclasses, so a plugin that extends another plugin class still finds the
        // type arguments given where FocusPluginApi is extended directly.
        for (Class<?> current = pluginClass; current != null && current != FocusPluginApi.class;
             current = current.getSuperclass()) {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) superType;
                if (parameterizedType.getRawType() == FocusPluginApi.class) {
                    // A type variable or a parameterized type here is not a Class, so such a
                    // plugin gets null and is skipped.
                    Type requestType = parameterizedType.getActualTypeArguments()[0];
                    if (requestType instanceof Class && BaseRequest.class.isAssignableFrom((Class<?>) requestType)) {
                        return (Class<? extends BaseRequest>) requestType;
                    }
                    return null;
                }
            }
        }
        return null;
    }
}
