/*
 * A mutable float vector whose operations either change this vector or write into a caller-given
 * out, so callers can reuse objects instead of allocating new ones. power is copied only by set;
 * no arithmetic touches it.
 */
package unnamed;

/**
 * A point or direction on the table, in table units; power carries a shot's strength.
 */
public final class Vec3 {
    public float x;
    public float y;
    public float z;
    public float power;

    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vec3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
        power = other.power;
    }

    public final void add(Vec3 other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    // out = this - other
    public final void subtractTo(Vec3 other, Vec3 out) {
        // out may be this or other, since each component is read before it is written.
        out.x = x - other.x;
        out.y = y - other.y;
        out.z = z - other.z;
    }

    // out = this + other
    public final void addTo(Vec3 other, Vec3 out) {
        out.x = x + other.x;
        out.y = y + other.y;
        out.z = z + other.z;
    }

    public final void setSum(Vec3 a, Vec3 b) {
        x = a.x + b.x;
        y = a.y + b.y;
        z = a.z + b.z;
    }

    public final void scale(double factor) {
        // The product is worked out in double and rounded back to float.
        x = (float) (x * factor);
        y = (float) (y * factor);
        z = (float) (z * factor);
    }

    public final void scaleTo(float factor, Vec3 out) {
        out.x = x * factor;
        out.y = y * factor;
        out.z = z * factor;
    }

    public final float dot(Vec3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public final void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero vector stays as it is instead of dividing by zero; (3, 4, 0) has length 5 and
        // becomes (0.6, 0.8, 0).
        if (length != 0.0F) {
            x /= length;
            y /= length;
            z /= length;
        }
    }
}
