package z2;

/**
 * Stand-in for the Play services client's connection callbacks, which are not served here.
 */
public final class e_2 {
    public interface a_2 {
    }

    public interface b_2 {
    }
}
