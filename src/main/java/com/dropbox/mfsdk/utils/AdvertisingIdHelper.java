/*
 * Reads the device advertising ID by binding to the Google Play services advertising-ID service
 * and exchanging raw Binder transactions with it. loadAdvertisingId runs fetchAdvertisingIdInfo on
 * a new thread and stores the ID in AppConfig.uaid. The fetch runs in a fixed order: check that it
 * is off the main thread, check that the Play Store package is installed, bind, wait for the
 * binder that PlayServiceConnection passes through a one-slot queue, query it through the proxy,
 * then unbind. Exceptions from any step, checked ones included, reach the caller as thrown.
 */
package com.dropbox.mfsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import com.dropbox.mfsdk.base.AppConfig;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {

    /**
     * Returns at once, so AppConfig.uaid is set only after the background thread finishes; any
     * exception is printed and leaves the field untouched.
     */
    public static void loadAdvertisingId(final Context context) {
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdInfo adInfo = fetchAdvertisingIdInfo(context);
                    AppConfig.uaid = adInfo.getAdvertisingId();
                    Log.i("AdvId", AppConfig.uaid + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public static AdvertisingIdInfo fetchAdvertisingIdInfo(final Context context) {
        try {
            // Needed because takeBinder blocks until onServiceConnected runs, and Android delivers
            // that callback on the main thread, so waiting there would never end.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot be called from the main thread");
            }

            try {
                PackageManager pm = context.getPackageManager();
                // Throws NameNotFoundException when the Play Store package is absent, which ends
                // the fetch before any bind is attempted.
                pm.getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }

            PlayServiceConnection connection = new PlayServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            try {
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {

                    try {
                        // Blocks here until the connection callback supplies the binder.
                        AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(connection.takeBinder());

                        return new AdvertisingIdInfo(proxy.getAdvertisingId(), proxy.isLimitAdTrackingEnabled(true));
                    } catch (Exception exception) {
                        throw exception;
                    } finally {
                        // Runs in finally so the service is unbound whether or not both queries
                        // succeed.
                        context.unbindService(connection);
                    }

                } else {
                    throw new IOException("Google Play connection failed");
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable thrown) {
            // checked exceptions are passed on without being declared
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * The cast to T is erased at runtime, so any Throwable is thrown unchanged while the compiler
     * treats it as unchecked; the RuntimeException return type lets callers write "throw
     * rethrowUnchecked(...)" so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class AdvertisingIdInfo {


        private final String advertisingId;


        AdvertisingIdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;

        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }
    }

    private static final class AdvertisingIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdvertisingIdServiceProxy(IBinder pendingBinder) {
            this.remote = pendingBinder;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        /**
         * Sends the interface token with transaction code 1, lets readException rethrow any
         * exception reported by the remote side, then reads the reply as a string; both parcels
         * are recycled in finally.
         */
        public String getAdvertisingId() throws Exception {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } catch (Exception exception) {
                throw exception;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isLimitAdTrackingEnabled(boolean optOutEnabled) throws Exception {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                int i = 0;

                if (optOutEnabled) {
                    i = 1;
                }

                // The flag goes over the wire as an int, 1 for true and 0 for false; the reply int
                // is read back the same way, nonzero meaning true.
                data.writeInt(i);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } catch (Exception exception) {
                throw exception;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    private static final class PlayServiceConnection implements ServiceConnection {

        boolean retrieved = false;

        /**
         * Capacity one: the binder from onServiceConnected waits here until takeBinder removes it
         * on the worker thread.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException ignored) {
                ;
            }

        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws Exception{
            // Allows one take per connection; a second call throws IllegalStateException instead
            // of blocking on a queue that would stay empty.
            if (retrieved) {
                throw new IllegalStateException();
            }
            retrieved = true;
            return this.binderQueue.take();
        }
    }
}
