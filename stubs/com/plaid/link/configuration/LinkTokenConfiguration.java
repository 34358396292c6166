// Stand-in for Plaid Link's LinkTokenConfiguration: the link token Link is opened with.
package com.plaid.link.configuration;

public class LinkTokenConfiguration {
    public static class Builder {
        private String token;

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public LinkTokenConfiguration build() {
            return new LinkTokenConfiguration(this.token);
        }
    }

    private final String token;

    private LinkTokenConfiguration(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }
}
