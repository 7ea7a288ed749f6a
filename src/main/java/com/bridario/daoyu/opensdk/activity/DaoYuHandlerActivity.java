/*
 * Activity with no UI that receives a result intent, hands it to a newly created API for parsing
 * with itself as the handler, and finishes at once; its onResp does nothing here.
 */
package com.bridario.daoyu.opensdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridario.daoyu.opensdk.model.OpenApiResp;
import com.bridario.daoyu.opensdk.openapi.DYAPI;
import com.bridario.daoyu.opensdk.openapi.DYAPIEventHandler;
import com.bridario.daoyu.opensdk.openapi.DYAPIFactory;

public class DaoYuHandlerActivity extends Activity implements DYAPIEventHandler {
    public DYAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = DYAPIFactory.crateDYAPI(this);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launch intent.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
        finish();
    }

    @Override
    public void onResp(OpenApiResp openApiResp) {

    }
}
