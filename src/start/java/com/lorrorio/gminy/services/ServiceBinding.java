/*
 * Shadows ContextImpl.bindService so that a bind to a component of the app's own package builds
 * that service through Robolectric, calls its onBind, and registers the returned binder with the
 * shadow application, which lets the default bindService hand it to the connection. Services
 * created this way are kept in a map keyed by application, then component name. running looks one
 * up there, so a test can reach the service that a screen bound.
 */
package com.lorrorio.gminy.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Does the system's part of binding the app's own services, which Robolectric leaves out: the first
 * bind of a service creates it, and every bind hands the service's real binder to the connection.
 */
public class ServiceBinding {

    // per application, so a new run (a test) starts with none
    private static final Map<Application, Map<ComponentName, Service>> sServices = new WeakHashMap<>();

    /**
     * Keyed by the current application, so each test's fresh application gets an empty map, and
     * the weak key lets a finished test's map go with its application.
     */
    private static Map<ComponentName, Service> services() {
        return sServices.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashMap<>());
    }

    /** Registered for every run in robolectric.properties. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowBindingContextImpl extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Application app = RuntimeEnvironment.getApplication();
            ComponentName name = intent.getComponent();
            // Only the first bind of a named component in the app's own package creates anything;
            // a later bind of the same name relies on the binder already registered, and an intent
            // with no component goes straight to the default.
            if (name != null && name.getPackageName().equals(app.getPackageName()) && !services().containsKey(name)) {
                // The class is loaded by name through the app's class loader and must extend
                // Service, else asSubclass throws ClassCastException.
                Service service = Robolectric.buildService(ReflectionHelpers.loadClass(app.getClassLoader(),
                        name.getClassName()).asSubclass(Service.class), intent).create().get();
                services().put(name, service);
                // Registers the binder for this intent, which is what lets the super call below
                // deliver it to the connection.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
            }
            // Always delegates, so the return value is the default implementation's for every
            // intent.
            return super.bindService(intent, connection, flags);
        }
    }

    /** The app's service that a bind created; null before one did. */
    public static <T extends Service> T running(Class<T> type) {
        // The key is built from the application and the class, matching the names stored by
        // bindService; a type that was never bound gives null.
        return type.cast(services().get(new ComponentName(RuntimeEnvironment.getApplication(), type)));
    }
}
