import java.util.Random;

final class RandomUtil
{
  private static Random random = new Random();
  public String tag;

  // Returns a random int from 0 to range-1.
  // If range<=0, it is set to 1 so the result is always 0
  public static int randomInt(int range)
  {
    if (range <= 0)
    {
      range = 1;
    }

    // Generate random int and take absolute value
    return Math.abs(random.nextInt() % range);
  }
}
