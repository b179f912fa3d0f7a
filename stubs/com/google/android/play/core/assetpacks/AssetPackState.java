package com.google.android.play.core.assetpacks;

/** Stand-in for Play Asset Delivery's pack state type; the local states are unnamed.PackStateSnapshot. */
public abstract class AssetPackState {
}
