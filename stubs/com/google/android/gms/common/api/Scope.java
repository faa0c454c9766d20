// Stands in for the Play services OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
    /**
     * Both arguments are ignored here; Play services' Scope keeps the URI.
     */
    public Scope(String uri, int type) {
    }
}
