// Stand-in for Plaid Link's LinkResultHandler: for Plaid.REQUEST_CODE, a RESULT_OK intent with extra
// "public_token" calls onSuccess, any other result calls onExit.
package com.plaid.link.result;

import android.app.Activity;
import android.content.Intent;

import com.plaid.link.Plaid;

import java.util.function.Function;

import kotlinrt.Unit;

public class LinkResultHandler {
    private final Function<LinkSuccess, Unit> onSuccess;
    private final Function<LinkExit, Unit> onExit;

    public LinkResultHandler(Function<LinkSuccess, Unit> onSuccess, Function<LinkExit, Unit> onExit) {
        this.onSuccess = onSuccess;
        this.onExit = onExit;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != Plaid.REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("public_token") != null) {
            this.onSuccess.apply(new LinkSuccess(data.getStringExtra("public_token")));
        } else {
            this.onExit.apply(new LinkExit());
        }
        return true;
    }
}
