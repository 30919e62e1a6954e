package i2;

/**
 * Stand-in for the ad SDK's loaded ad, which is not served here: it holds the query string.
 */
public class j3_2 {
    private final String query;

    public j3_2(String query) {
        this.query = query;
    }

    public String a() {
        return query;
    }
}
