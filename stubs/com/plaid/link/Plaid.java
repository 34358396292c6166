// Stand-in for Plaid Link: open(activity) starts an ACTION_LINK intent (extra "link_token") for result with
// REQUEST_CODE; the host answers it (see com.plaid.link.result.LinkResultHandler).
package com.plaid.link;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.plaid.link.configuration.LinkTokenConfiguration;

public class Plaid {
    public static final String ACTION_LINK = "stub.plaid.LINK";
    public static final int REQUEST_CODE = 0x9A1D;

    private final LinkTokenConfiguration configuration;

    private Plaid(LinkTokenConfiguration configuration) {
        this.configuration = configuration;
    }

    public static Plaid create(Application application, LinkTokenConfiguration configuration) {
        return new Plaid(configuration);
    }

    public void open(Activity activity) {
        Intent intent = new Intent(ACTION_LINK);
        intent.putExtra("link_token", this.configuration.getToken());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
