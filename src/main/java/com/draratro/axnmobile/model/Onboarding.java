/*
 * Holds two lists of onboarding items, one for system-app installs and one for store installs.
 */
package com.draratro.axnmobile.model;

import java.io.Serializable;
import java.util.List;

public class Onboarding implements Serializable {

    public List<OnboardingItem> SystemApp;
    public List<OnboardingItem> PlayStore;
}
