// Stand-in for Plaid Link's LinkResultHandler: for Plaid.REQUEST_CODE, a RESULT_OK intent with extra
// "public_token" calls onSuccess, any other result calls onExit.
package com.plaid.link.result;

import android.app.Activity;
import android.content.Intent;

import com.plaid.link.Plaid;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LinkResultHandler {
    private final Function1<LinkSuccess, Unit> onSuccess;
    private final Function1<LinkExit, Unit> onExit;

    public LinkResultHandler(Function1<LinkSuccess, Unit> onSuccess, Function1<LinkExit, Unit> onExit) {
        this.onSuccess = onSuccess;
        this.onExit = onExit;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != Plaid.REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("public_token") != null) {
            this.onSuccess.invoke(new LinkSuccess(data.getStringExtra("public_token")));
        } else {
            this.onExit.invoke(new LinkExit());
        }
        return true;
    }
}
