/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

/** A 3D drawing context whose every drawing call draws nothing. */
public class Graphics3D {

    public Graphics3D() {
    }

    /** The game passes a javax.microedition.lcdui.Graphics; nothing is kept. */
    public final void bind(Object graphics) {
    }

    public final void release(Object graphics) {
    }

    public final void flush() {
    }

    public final void renderFigure(Figure figure, int x, int y,
                                   FigureLayout layout, Effect3D effect) {
    }

    public final void renderPrimitives(Texture texture, int x, int y,
                                       FigureLayout layout, Effect3D effect,
                                       int command, int numPrimitives,
                                       int[] vertexCoords, int[] normals,
                                       int[] textureCoords, int[] colors) {
    }

    public final void drawCommandList(Texture texture, int x, int y,
                                      FigureLayout layout, Effect3D effect,
                                      int[] commandList) {
    }
}
