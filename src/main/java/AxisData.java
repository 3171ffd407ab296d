/**
 * Copies the first three entries of each given origin, size and division array into arrays of its
 * own.
 */
class AxisData
{
  double[] coords = new double[3];
  double[] extents = new double[3];
  int[] steps = new int[3];

  public AxisData(double[] origin, double[] size, int[] divisions) 
  {
    for (int i = 0; i < 3; i++)
    {
      this.coords[i] = origin[i];
      this.extents[i] = size[i];
      this.steps[i] = divisions[i];
    }
  }
}
