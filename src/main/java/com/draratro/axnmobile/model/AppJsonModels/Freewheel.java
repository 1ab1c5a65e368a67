package com.draratro.axnmobile.model.AppJsonModels;

/**
 * Model class for the "freewheel" object of the DPG featureFlags. No field of it is read.
 *
 * @see FeatureFlags
 */
public class Freewheel {
}
