// Stand-in for Google's API client: no network; with enableAutoManage it is connected while its activity is started.
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private boolean connected;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    public static class Builder {
        private FragmentActivity activity;

        public Builder(Context context) {
        }

        /**
         * The listener is not kept, so onConnectionFailed is never called, unlike Play services,
         * which reports connection failures to it.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.activity = activity;
            return this;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient();
            // A client built without enableAutoManage stays disconnected.
            if (activity != null) {
                // Connects on the activity's start and disconnects on its stop, as auto-manage does.
                activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            client.connected = true;
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            client.connected = false;
                        }
                    }
                });
            }
            return client;
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
