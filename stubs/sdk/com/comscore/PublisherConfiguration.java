// Stand-in for comScore's PublisherConfiguration (android-analytics 5.x, not served): what the
// builder is given.
package com.comscore;

/**
 * Copies the four values set on its builder into public final fields when build() runs; a value
 * never set stays null.
 */
public class PublisherConfiguration {
    public final String publisherId;
    public final String publisherSecret;
    public final String applicationName;
    public final String applicationVersion;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        publisherSecret = builder.publisherSecret;
        applicationName = builder.applicationName;
        applicationVersion = builder.applicationVersion;
    }

    public static class Builder {
        private String publisherId;
        private String publisherSecret;
        private String applicationName;
        private String applicationVersion;

        public Builder publisherId(String id) {
            publisherId = id;
            return this;
        }

        public Builder publisherSecret(String secret) {
            publisherSecret = secret;
            return this;
        }

        public Builder applicationName(String name) {
            applicationName = name;
            return this;
        }

        public Builder applicationVersion(String version) {
            applicationVersion = version;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
