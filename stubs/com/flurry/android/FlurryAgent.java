// Stand-in for the Flurry analytics SDK: it records and sends nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static class Builder {

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        /**
         * The key is ignored here; Flurry's build starts its agent with it.
         */
        public void build(Context context, String apiKey) {
        }
    }
}
