// Stand-in for Google Cast's ExpandedControllerActivity (library not served here): the full-screen controller
// of the current cast session. Like the library's it closes when no session is connected; it shows no controls.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            finish();
        }
    }
}
