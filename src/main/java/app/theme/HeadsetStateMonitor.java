/*
 * Turns wired headset plug broadcasts and Bluetooth headset connection broadcasts into connected
 * and disconnected callbacks on registered listeners. A lazily created singleton holds the
 * listener list and the receiver. register installs the receiver on the given context. Each
 * broadcast then calls every listener in turn on the main thread, where registerReceiver without a
 * handler delivers broadcasts. Listeners may be added before or after register.
 */
package app.theme;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HeadsetStateMonitor {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile HeadsetStateMonitor instance;

    private List<HeadsetListener> listeners = new ArrayList<>();

    private BroadcastReceiver receiver;

    private HeadsetStateMonitor() {
    }

    public static HeadsetStateMonitor getInstance() {
        if (instance == null) {
            synchronized (HeadsetStateMonitor.class) {
                if (instance == null) {
                    instance = new HeadsetStateMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Call once. Each call builds a new receiver and overwrites the field, so a second call leaves
     * two receivers registered and listeners notified twice per broadcast.
     */
    public void register(Context context) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                            // The broadcast's extras are not read. Instead the adapter is asked
                            // for the headset profile's overall state, and intermediate states
                            // such as connecting notify nobody.
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            int bluetoothState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                            if (bluetoothState == BluetoothProfile.STATE_DISCONNECTED) {
                                notifyDisconnected(context);
                            } else if (BluetoothProfile.STATE_CONNECTED == bluetoothState) {
                                notifyConnected(context);
                            }
                            break;
                        case Intent.ACTION_HEADSET_PLUG:
                            // The plug broadcast carries state 0 for unplugged and 1 for plugged.
                            // Other values, or a missing extra, are ignored.
                            if (intent.hasExtra("state")) {
                                if (intent.getIntExtra("state", 0) == 0) {
                                    notifyDisconnected(context);
                                } else if (intent.getIntExtra("state", 0) == 1) {
                                    notifyConnected(context);
                                }
                            }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, intentFilter);
    }

    private void notifyConnected(Context context) {
        Log.e("Funkeyboard", "==============notifyHeadsetConnected");
        // Listeners run in insertion order. Adding or removing one inside a callback changes the
        // list during iteration and throws ConcurrentModificationException.
        for (HeadsetListener listener : listeners) {
            listener.onHeadsetConnected(context);
        }
    }

    private void notifyDisconnected(Context context) {
        Log.e("Funkeyboard", "==============notifyHeadsetDisconnected");
        for (HeadsetListener listener : listeners) {
            listener.onHeadsetDisconnected(context);
        }
    }

    public void addListener(HeadsetListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HeadsetListener listener) {
        listeners.remove(listener);
    }

    public interface HeadsetListener {
        void onHeadsetConnected(Context context);

        void onHeadsetDisconnected(Context context);
    }

}
