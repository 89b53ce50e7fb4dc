/*
 * Plain stand-in for the MascotCapsule Micro3D v3 renderer (package
 * com.mascotcapsule.micro3d.v3), written from this game's calls only
 * (unnamed.FigureModel and unnamed.TableScene). It draws nothing and loads
 * nothing; only the fixed-point maths the game reads back is real.
 */
package com.mascotcapsule.micro3d.v3;

/**
 * A 3x4 fixed-point affine matrix (rows 0..2, columns 0..3; column 3 is the
 * translation). 4096 stands for 1.0 and an angle of 4096 is a full turn.
 * A new matrix is all zeros, as the game calls setIdentity() before use.
 */
public class AffineTrans {

    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
    }

    public final void setIdentity() {
        set(4096, 0, 0, 0,
            0, 4096, 0, 0,
            0, 0, 4096, 0);
    }

    /** Sets all twelve elements, row by row. */
    public final void set(int m00, int m01, int m02, int m03,
                          int m10, int m11, int m12, int m13,
                          int m20, int m21, int m22, int m23) {
        this.m00 = m00; this.m01 = m01; this.m02 = m02; this.m03 = m03;
        this.m10 = m10; this.m11 = m11; this.m12 = m12; this.m13 = m13;
        this.m20 = m20; this.m21 = m21; this.m22 = m22; this.m23 = m23;
    }

    /** Becomes a rotation about the x axis (y turns toward z), no translation. */
    public final void rotationX(int angle) {
        int c = cos(angle);
        int s = sin(angle);
        set(4096, 0, 0, 0,
            0, c, -s, 0,
            0, s, c, 0);
    }

    /** Becomes a rotation about the y axis (z turns toward x), no translation. */
    public final void rotationY(int angle) {
        int c = cos(angle);
        int s = sin(angle);
        set(c, 0, s, 0,
            0, 4096, 0, 0,
            -s, 0, c, 0);
    }

    /** Becomes a rotation about the z axis (x turns toward y), no translation. */
    public final void rotationZ(int angle) {
        int c = cos(angle);
        int s = sin(angle);
        set(c, -s, 0, 0,
            s, c, 0, 0,
            0, 0, 4096, 0);
    }

    /**
     * Becomes a right-handed rotation by angle about axis (expected to have
     * length 4096), with no translation. A zero axis gives cos(angle) * I.
     */
    public final void setRotation(Vector3D axis, int angle) {
        long c = cos(angle);
        long s = sin(angle);
        long t = 4096 - c;
        long x = axis.x;
        long y = axis.y;
        long z = axis.z;
        long xt = x * t >> 12;
        long yt = y * t >> 12;
        long zt = z * t >> 12;
        set((int) (c + (x * xt >> 12)), (int) ((y * xt >> 12) - (z * s >> 12)), (int) ((z * xt >> 12) + (y * s >> 12)), 0,
            (int) ((y * xt >> 12) + (z * s >> 12)), (int) (c + (y * yt >> 12)), (int) ((z * yt >> 12) - (x * s >> 12)), 0,
            (int) ((z * xt >> 12) - (y * s >> 12)), (int) ((z * yt >> 12) + (x * s >> 12)), (int) (c + (z * zt >> 12)), 0);
    }

    /** this = this * b (b is applied first). */
    public final void mul(AffineTrans b) {
        mul(this, b);
    }

    /** this = a * b (b is applied first); a or b may be this. */
    public final void mul(AffineTrans a, AffineTrans b) {
        set((int) ((long) a.m00 * b.m00 + (long) a.m01 * b.m10 + (long) a.m02 * b.m20 >> 12),
            (int) ((long) a.m00 * b.m01 + (long) a.m01 * b.m11 + (long) a.m02 * b.m21 >> 12),
            (int) ((long) a.m00 * b.m02 + (long) a.m01 * b.m12 + (long) a.m02 * b.m22 >> 12),
            (int) (((long) a.m00 * b.m03 + (long) a.m01 * b.m13 + (long) a.m02 * b.m23 >> 12) + a.m03),
            (int) ((long) a.m10 * b.m00 + (long) a.m11 * b.m10 + (long) a.m12 * b.m20 >> 12),
            (int) ((long) a.m10 * b.m01 + (long) a.m11 * b.m11 + (long) a.m12 * b.m21 >> 12),
            (int) ((long) a.m10 * b.m02 + (long) a.m11 * b.m12 + (long) a.m12 * b.m22 >> 12),
            (int) (((long) a.m10 * b.m03 + (long) a.m11 * b.m13 + (long) a.m12 * b.m23 >> 12) + a.m13),
            (int) ((long) a.m20 * b.m00 + (long) a.m21 * b.m10 + (long) a.m22 * b.m20 >> 12),
            (int) ((long) a.m20 * b.m01 + (long) a.m21 * b.m11 + (long) a.m22 * b.m21 >> 12),
            (int) ((long) a.m20 * b.m02 + (long) a.m21 * b.m12 + (long) a.m22 * b.m22 >> 12),
            (int) (((long) a.m20 * b.m03 + (long) a.m21 * b.m13 + (long) a.m22 * b.m23 >> 12) + a.m23));
    }

    /** Returns a new vector: this matrix applied to v (translation included). */
    public final Vector3D transform(Vector3D v) {
        return new Vector3D(
            (int) (((long) m00 * v.x + (long) m01 * v.y + (long) m02 * v.z >> 12) + m03),
            (int) (((long) m10 * v.x + (long) m11 * v.y + (long) m12 * v.z >> 12) + m13),
            (int) (((long) m20 * v.x + (long) m21 * v.y + (long) m22 * v.z >> 12) + m23));
    }

    /**
     * Becomes the world-to-view matrix of a camera at position, looking along
     * the direction look, with up as its up direction. As this game's
     * projection expects (it divides by view z and keeps only points with
     * z > 0, and its screen y grows downward), view space has +z along look,
     * +y pointing opposite to up (screen down) and +x to the right, so the
     * rows are x = unit(look x up), y = unit(look x x), z = unit(look), and
     * the translation moves position to the origin. Degenerate input (a
     * zero look, or up parallel to look) leaves zero rows; it never throws.
     */
    public final void lookAt(Vector3D position, Vector3D look, Vector3D up) {
        Vector3D zAxis = new Vector3D(look.x, look.y, look.z);
        zAxis.unit();
        Vector3D xAxis = cross(zAxis, up);
        xAxis.unit();
        Vector3D yAxis = cross(zAxis, xAxis);
        yAxis.unit();
        m00 = xAxis.x; m01 = xAxis.y; m02 = xAxis.z;
        m10 = yAxis.x; m11 = yAxis.y; m12 = yAxis.z;
        m20 = zAxis.x; m21 = zAxis.y; m22 = zAxis.z;
        m03 = 0;
        m13 = 0;
        m23 = 0;
        Vector3D t = transform(position);
        m03 = -t.x;
        m13 = -t.y;
        m23 = -t.z;
    }

    private static Vector3D cross(Vector3D a, Vector3D b) {
        return new Vector3D(
            (int) ((long) a.y * b.z - (long) a.z * b.y >> 12),
            (int) ((long) a.z * b.x - (long) a.x * b.z >> 12),
            (int) ((long) a.x * b.y - (long) a.y * b.x >> 12));
    }

    private static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * (2.0 * Math.PI / 4096.0)) * 4096.0);
    }

    private static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * (2.0 * Math.PI / 4096.0)) * 4096.0);
    }
}
