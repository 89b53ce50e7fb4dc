/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

/** Holds the view transform, perspective and screen centre it is given. */
public class FigureLayout {

    private AffineTrans affineTrans;
    private int near;
    private int far;
    private int angle;
    private int centerX;
    private int centerY;

    public FigureLayout() {
    }

    /** Keeps a reference, as the game edits the matrix after handing it over. */
    public final void setAffineTrans(AffineTrans affineTrans) {
        this.affineTrans = affineTrans;
    }

    public final void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }

    public final void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }
}
