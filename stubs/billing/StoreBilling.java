package billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which cannot be reached here. It lists the app's
 * three products with their prices and answers every purchase unpaid; only a test's own call to
 * setPaid marks a product paid.
 */
public final class StoreBilling {
    private static final Map<String, Long> priceMicros = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();

    static {
        priceMicros.put("managed.product.a", 1990000L);
        priceMicros.put("managed.product.b", 2990000L);
        priceMicros.put("managed.product.c", 3990000L);
    }

    public static long getPriceMicros(String productId) {
        Long price = priceMicros.get(productId);
        return price == null ? 0L : price;
    }

    public static String getCurrencyCode() {
        return "USD";
    }

    // Whether the store reports the product paid.
    public static boolean purchase(String productId) {
        return paid.contains(productId);
    }

    public static void setPaid(String productId, boolean isPaid) {
        if (isPaid) paid.add(productId);
        else paid.remove(productId);
    }
}
