// Stand-in for the Google Play services class of this name, which no registry here serves.
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
