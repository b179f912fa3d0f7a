/*
 * A SurfaceTexture subclass that adds nothing; its constructor binds the texture to the given GL
 * texture name.
 */
package com.dorralio.nba2km;

import android.graphics.SurfaceTexture;

/**
 * The texture that the engine creates on its GL texture name and hands to the camera preview and
 * the embedded video view to draw into.
 */
public class CDSurfaceTexture extends SurfaceTexture {
    public CDSurfaceTexture(int texName) {
        super(texName);
    }
}
