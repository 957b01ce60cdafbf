package network;

import com.android.volley.toolbox.HurlStack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The setting that points the app at another backend: when the system property b2d.backend
 * (e.g. http://127.0.0.1:8080) is set, every request to a https://<host>.example or
 * https://maps.googleapis.com address goes to that base with the same path and query. Unset,
 * addresses are left as they are.
 */
public class BackendUrlRewriter implements HurlStack.UrlRewriter {

    private static final Pattern OUTSIDE_HOST = Pattern.compile("https://(?:[\\w-]+\\.example|maps\\.googleapis\\.com)(/.*)?");

    @Override
    public String rewriteUrl(String originalUrl) {
        String backend = System.getProperty("b2d.backend");
        Matcher matcher = OUTSIDE_HOST.matcher(originalUrl);
        if (backend == null || !matcher.matches()) {
            return originalUrl;
        }
        return backend + (matcher.group(1) == null ? "" : matcher.group(1));
    }
}
