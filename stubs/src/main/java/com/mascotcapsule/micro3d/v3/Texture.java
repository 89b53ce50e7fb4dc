/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Keeps the texture's resource name; reads no image data. */
public class Texture {

    private final String name;
    private final boolean forModel;

    /**
     * Declares IOException because the game catches it around this call;
     * the stand-in never throws, even for a missing resource.
     */
    public Texture(String name, boolean forModel) throws IOException {
        this.name = name;
        this.forModel = forModel;
    }
}
