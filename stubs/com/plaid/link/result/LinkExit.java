// Stand-in for Plaid Link's LinkExit: Link was left without linking an account.
package com.plaid.link.result;

public class LinkExit {
    LinkExit() {
    }
}
