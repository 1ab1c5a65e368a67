// Stand-in for Google Cast's SessionProvider (library not served here): the element type of
// OptionsProvider.getAdditionalSessionProviders; the stand-in CastContext uses no additional providers.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
