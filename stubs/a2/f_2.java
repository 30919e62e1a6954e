package a2;

/**
 * Stand-in for the ad SDK's ad request, which is not served here: it carries the request's
 * content, which a() hands to the loader.
 */
public class f_2 {
    private final String content;

    public f_2(String content) {
        this.content = content;
    }

    public String a() {
        return content;
    }
}
