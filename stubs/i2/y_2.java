package i2;

import com.google.android.gms.internal.ads.av;

/**
 * Stand-in for the ad SDK's flag reader, which is not served here.
 */
public final class y_2 {
    private static final y_2 reader = new y_2();

    public static y_2 c() {
        return reader;
    }

    public Boolean a(av flag) {
        return flag.e();
    }
}
