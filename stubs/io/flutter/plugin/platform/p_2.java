// Stands in for a platform-plugin class of the engine, known by its minified name.
package io.flutter.plugin.platform;

public abstract class p_2 {
    public abstract void g(boolean value);
}
