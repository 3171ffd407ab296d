/**
 * 4x4 matrices in column-major order, as GL takes them. A null out writes into the first matrix.
 */
class MatrixUtil
{
    static float[] identity(float[] m)
    {
        if (m == null)
            m = new float[16];
        for (int i = 0; i < 16; i++)
            m[i] = (i % 5 == 0) ? 1 : 0;
        return m;
    }

    /**
     * out = a * b.
     */
    static float[] multiply(float[] a, float[] b, float[] out)
    {
        float[] r = new float[16];
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++)
                    r[col * 4 + row] += a[k * 4 + row] * b[col * 4 + k];
        if (out == null)
            out = a;
        System.arraycopy(r, 0, out, 0, 16);
        return out;
    }

    /**
     * out = m * a rotation of rad about the axis (x, y, z).
     */
    static float[] rotate(float[] m, float rad, float x, float y, float z, float[] out)
    {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        x /= len;
        y /= len;
        z /= len;
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
        float[] r = {
            t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0,
            t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
            t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0,
            0, 0, 0, 1};
        return multiply(m, r, (out == null) ? m : out);
    }

    /**
     * out = m * a translation by (x, y, z).
     */
    static float[] translate(float[] m, float x, float y, float z, float[] out)
    {
        float[] t = identity(null);
        t[12] = x;
        t[13] = y;
        t[14] = z;
        return multiply(m, t, (out == null) ? m : out);
    }

    /**
     * out = the orthographic projection of glOrtho.
     */
    static float[] ortho(float l, float r, float b, float t, float n, float f, float[] out)
    {
        identity(out);
        out[0] = 2 / (r - l);
        out[5] = 2 / (t - b);
        out[10] = -2 / (f - n);
        out[12] = -(r + l) / (r - l);
        out[13] = -(t + b) / (t - b);
        out[14] = -(f + n) / (f - n);
        return out;
    }
}
