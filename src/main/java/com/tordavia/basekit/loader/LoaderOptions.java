/*
 * Immutable option set for ImageHelper, made through its Builder; both flags start false, so a
 * bare build() means cached loads without cropping.
 */
package com.tordavia.basekit.loader;

/**
 * 图片加载选项
 */
public class LoaderOptions {
    /**
     * Package-private so ImageHelper reads them directly without getters.
     */
    final boolean skipMemory;
    final boolean centerCrop;

    private LoaderOptions(Builder builder) {
        skipMemory = builder.skipMemory;
        centerCrop = builder.centerCrop;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean skipMemory;
        private boolean centerCrop;

        public Builder skipMemory(boolean skip) {
            skipMemory = skip;
            return this;
        }

        public Builder centerCrop() {
            centerCrop = true;
            return this;
        }

        public LoaderOptions build() {
            return new LoaderOptions(this);
        }
    }
}
