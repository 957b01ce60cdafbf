/*
 * Keeps one Volley RequestQueue for the process and builds it lazily on the application context.
 * Its HurlStack uses BackendUrlRewriter and a socket factory from HttpStackFactory. Callers go
 * through getInstance and then add or cancel requests on the shared queue.
 */
package valvotec.model;

import android.content.Context;

import network.BackendUrlRewriter;
import network.HttpStackFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * This class is a singleton class to send HTTP request. It carries a request queue instance.
 */
public class RequestSingleton {

    private static RequestSingleton mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;

    private RequestSingleton(Context context){
        // The static context is assigned once, because the constructor runs only on the first
        // getInstance call.
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    public static synchronized RequestSingleton getInstance(Context context) {
        if (mInstance == null) {
            // Only the first call creates the instance, and a context passed on any later call is
            // ignored.
            mInstance = new RequestSingleton(context);
        }
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built on the application context rather than on the context passed in.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext(), new HurlStack(new BackendUrlRewriter(), HttpStackFactory.createSocketFactory(mCtx)));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Cancels every queued or running request whose tag equals the given object.
     */
    public void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
