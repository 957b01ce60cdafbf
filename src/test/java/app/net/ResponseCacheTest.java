/*
 * Checks that a cache entry's soft and hard expiry are each compared only with their own deadline,
 * and strictly: a time equal to the deadline is not yet expired.
 */
package app.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResponseCacheTest {

    @Test
    public void entryExpiresOnlyAfterEachOfItsOwnDeadlines() {
        ResponseCache.CacheEntry entry = new ResponseCache.CacheEntry();
        entry.softExpiry = 1000;
        entry.hardExpiry = 2000;

        assertFalse(entry.isSoftExpiredAt(999));
        assertFalse(entry.isSoftExpiredAt(1000));
        assertTrue(entry.isSoftExpiredAt(1001));

        // At 1001 the entry is already soft-expired but not hard-expired, because 1001 is past
        // 1000 but not past 2000.
        assertFalse(entry.isHardExpiredAt(1001));
        assertFalse(entry.isHardExpiredAt(2000));
        assertTrue(entry.isHardExpiredAt(2001));

        // The no-argument checks read the current clock, so a deadline a minute ahead and one a
        // millisecond behind give stable results.
        entry.softExpiry = System.currentTimeMillis() + 60_000;
        assertFalse(entry.isSoftExpired());
        entry.softExpiry = System.currentTimeMillis() - 1;
        assertTrue(entry.isSoftExpired());
    }
}
