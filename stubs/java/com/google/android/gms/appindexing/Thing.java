// Stand-in for the Google Play services class of this name, which no registry here serves.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {
    public static final class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }

    public final String name;
    public final Uri url;

    private Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }
}
