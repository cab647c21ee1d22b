/*
 * Immutable holder for the permission names to request, made through its Builder; without
 * setPermissions the list is empty.
 */
package com.tordavia.basekit.permisson;

public class RequestOptions {
    private final String[] mPermissions;

    private RequestOptions(Builder builder) {
        mPermissions = builder.mPermissions;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public static class Builder {
        private String[] mPermissions = new String[0];

        public Builder setPermissions(String... permissions) {
            // Keeps the array passed in, not a copy.
            mPermissions = permissions;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(this);
        }
    }
}
