package b3;

/**
 * Stand-in for the Play services client settings, which are not served here.
 */
public class d_2 {
}
