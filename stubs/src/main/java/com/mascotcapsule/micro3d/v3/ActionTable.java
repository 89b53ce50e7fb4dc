/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

/** Keeps the animation resource name; reads no animation data. */
public class ActionTable {

    private final String name;

    /** Never throws, even for a missing resource. */
    public ActionTable(String name) {
        this.name = name;
    }

    /**
     * Nothing is loaded, so every action has one (rest) frame. The game only
     * multiplies by this count, but a positive value keeps any later
     * division or modulo safe.
     */
    public final int getNumFrames(int action) {
        return 1;
    }
}
