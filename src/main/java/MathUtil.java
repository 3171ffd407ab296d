class MathUtil
{
    /**
     * Maps v from min..max onto newMin..newMax.
     */
    static double rescale(double v, double min, double max, double newMin, double newMax)
    {
        return newMin + (v - min) * (newMax - newMin) / (max - min);
    }
}
