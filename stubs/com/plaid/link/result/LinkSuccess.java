// Stand-in for Plaid Link's LinkSuccess: the public token of the linked account.
package com.plaid.link.result;

public class LinkSuccess {
    private final String publicToken;

    LinkSuccess(String publicToken) {
        this.publicToken = publicToken;
    }

    public String getPublicToken() {
        return this.publicToken;
    }
}
