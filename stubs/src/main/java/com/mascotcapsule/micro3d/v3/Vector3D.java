/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

/** Fixed-point 3D vector; 4096 stands for 1.0. */
public class Vector3D {

    public int x;
    public int y;
    public int z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Scales this vector to length 4096; a zero vector is left as it is. */
    public final void unit() {
        double len = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (len == 0.0) {
            return;
        }
        x = (int) Math.round(x * 4096.0 / len);
        y = (int) Math.round(y * 4096.0 / len);
        z = (int) Math.round(z * 4096.0 / len);
    }
}
