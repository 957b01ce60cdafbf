package valvotec.model;

import android.content.Context;

import network.HttpStackFactory;

import app.net.n_2;

import u0.h_2;
import u0.m_2;

/**
 * This class is a singleton class to send HTTP request. It carries a request queue instance.
 */
public class RequestSingleton {

    /**
     * getInstance is synchronized, so only one instance is ever created. The context passed on the
     * first call is the one kept, and later calls ignore theirs.
     */
    private static RequestSingleton mInstance;
    private static Context mCtx;
    private n_2 mRequestQueue;

    private RequestSingleton(Context context){
        mCtx = context;
        // mRequestQueue is still null here, so this call builds the queue once.
        mRequestQueue = getRequestQueue();
    }

    public static synchronized RequestSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestSingleton(context);
        }
        return mInstance;
    }

    private n_2 getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built from the application context rather than the caller's context.
            mRequestQueue = m_2.b(mCtx.getApplicationContext(), new h_2(null, HttpStackFactory.createStack(mCtx)));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(t0.m_2<T> req) {
        getRequestQueue().a(req);
    }

    public <T> void cancelAll(Object tag) {
        getRequestQueue().c(tag);
    }
}
