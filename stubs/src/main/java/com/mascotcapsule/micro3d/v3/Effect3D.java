/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

/** Holds the rendering settings it is given; applies none of them. */
public class Effect3D {

    private Light light;
    private int shadingType;
    private boolean semiTransparent;
    private boolean transparency;

    public Effect3D() {
    }

    public final Light getLight() {
        return light;
    }

    public final void setLight(Light light) {
        this.light = light;
    }

    public final void setShadingType(int shadingType) {
        this.shadingType = shadingType;
    }

    public final void setSemiTransparentEnabled(boolean enabled) {
        this.semiTransparent = enabled;
    }

    public final void setTransparency(boolean enabled) {
        this.transparency = enabled;
    }
}
