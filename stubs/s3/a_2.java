package s3;

/**
 * Stand-in for a Play services constants class, which is not served here.
 */
public final class a_2 {
    public static int M;
}
