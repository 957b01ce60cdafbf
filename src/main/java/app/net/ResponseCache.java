/*
 * Contract for a response cache keyed by string. Each entry carries the body, headers, etag and
 * millisecond timestamps, and its expiry checks compare those timestamps with a given time.
 */
package app.net;

import com.android.volley.Header;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface ResponseCache {

    class CacheEntry {
        public byte[] body;
        public Map<String, String> headers = Collections.emptyMap();
        public String etag;
        public long requestedAt;
        public long fetchedAt;
        public long softExpiry;
        public long hardExpiry;
        public List<Header> headerList;

        public boolean isSoftExpired() {
            return isSoftExpiredAt(System.currentTimeMillis());
        }

        /**
         * The comparison is strict, so an entry whose softExpiry equals millis is not yet
         * soft-expired.
         */
        boolean isSoftExpiredAt(long millis) {
            return softExpiry < millis;
        }

        /**
         * Same strict rule for the hard limit, which is kept apart from the soft one.
         */
        boolean isHardExpiredAt(long millis) {
            return hardExpiry < millis;
        }
    }

    CacheEntry get(String cacheKey);

    void put(String cacheKey, CacheEntry entry);

    void setStale(String key, boolean stale);

    void clear();
}
