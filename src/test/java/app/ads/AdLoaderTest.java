/*
 * Checks that AdLoader.load calls back on the calling thread while two static flags are off, and
 * on another thread when both are on. It also checks that the loaded ad string encodes the format,
 * the request text and the ad unit id. The latch lets the second test wait for the callback from
 * the other thread.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.ads.av;
import com.google.android.gms.internal.ads.ht;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import a2.f_2;

public class AdLoaderTest {
    final CountDownLatch loaded = new CountDownLatch(1);
    Thread loadThread;
    AdLoader ad;

    final AdLoadCallback callback = new AdLoadCallback() {
        @Override
        public void onAdFailedToLoad(String message) {
            // Turns a failed load into a test failure; off the test thread, the latch then times
            // out instead.
            throw new AssertionError(message);
        }

        @Override
        public void onAdLoaded(AdLoader adLoader) {
            loadThread = Thread.currentThread();
            ad = adLoader;
            loaded.countDown();
        }
    };

    @Test
    public void loadsOnTheCallingThreadWhileTheFlagsAreOff() {
        AdLoader.load(null, a2.b_2.BANNER, new f_2("sports"), callback);
        assertSame(Thread.currentThread(), loadThread);
        assertEquals("format=BANNER&request=sports&adUnitId=null", ad.getAdString());
        AdLoader.load(null, a2.b_2.REWARDED, null, callback);
        // A null request shows up as the text "null".
        assertEquals("format=REWARDED&request=null&adUnitId=null", ad.getAdString());
    }

    @Test
    public void loadsOnTheExecutorWhenBothFlagsAreOn() throws Exception {
        av.k.on = true;
        ht.ta.on = true;
        try {
            AdLoader.load(null, a2.b_2.INTERSTITIAL, new f_2("news"), callback);
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
        } finally {
            // Reset in finally because the flags are static and would otherwise leak into the
            // other test after a failed assertion.
            av.k.on = false;
            ht.ta.on = false;
        }
        assertNotSame(Thread.currentThread(), loadThread);
        assertEquals("format=INTERSTITIAL&request=news&adUnitId=null", ad.getAdString());
    }
}
