// Stand-in for Google Cast's OptionsProvider (library not served here): the app class named by the manifest
// meta-data com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME gives CastContext its options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
