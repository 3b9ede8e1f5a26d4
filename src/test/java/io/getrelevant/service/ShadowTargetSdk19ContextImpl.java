package io.getrelevant.service;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * ContextImpl as Android runs it for an app of targetSdk 19, as this one is: an implicit service intent is let
 * through (Android refuses it from targetSdk 21 on; Robolectric always does).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowTargetSdk19ContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
            super.validateServiceIntent(service);
    }
}
