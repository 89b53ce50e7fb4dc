/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

/** Keeps the model's resource name, posture and textures; reads no model data. */
public class Figure {

    private final String name;
    private ActionTable actionTable;
    private int action;
    private int frame;
    private Texture texture;
    private Texture[] textures;

    /** Never throws, even for a missing resource. */
    public Figure(String name) {
        this.name = name;
    }

    public final void setPosture(ActionTable actionTable, int action, int frame) {
        this.actionTable = actionTable;
        this.action = action;
        this.frame = frame;
    }

    public final void setTexture(Texture texture) {
        this.texture = texture;
        this.textures = null;
    }

    public final void setTexture(Texture[] textures) {
        this.textures = textures;
        this.texture = null;
    }
}
