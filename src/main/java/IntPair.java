/**
 * Holds two public ints, x and y, set by the constructor.
 */
class IntPair
{
    public int x;
    public int y;
    public IntPair( int v, int d)
    {
        x = v;
        y = d;
    }
}
