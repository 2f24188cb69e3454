/* Stand-in (stubs/): the platform's runtime version, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.version;

/**
 * A runtime version of dot-separated numbers, such as 8.3.21.1000, compared number by number.
 */
public final class Version
    implements Comparable<Version>
{
    public static final Version V8_3_20 = create("8.3.20"); //$NON-NLS-1$
    public static final Version V8_3_21 = create("8.3.21"); //$NON-NLS-1$

    private final int[] numbers;

    private Version(int[] numbers)
    {
        this.numbers = numbers;
    }

    public static Version create(String version)
    {
        String[] parts = version.trim().split("\\."); //$NON-NLS-1$
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return new Version(numbers);
    }

    public boolean isLessThan(Version other)
    {
        return compareTo(other) < 0;
    }

    public boolean isGreaterThan(Version other)
    {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(Version other)
    {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++)
        {
            int difference = Integer.compare(i < numbers.length ? numbers[i] : 0,
                i < other.numbers.length ? other.numbers[i] : 0);
            if (difference != 0)
            {
                return difference;
            }
        }
        return 0;
    }
}
