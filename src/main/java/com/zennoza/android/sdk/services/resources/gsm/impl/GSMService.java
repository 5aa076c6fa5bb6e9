package com.zennoza.android.sdk.services.resources.gsm.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.services.resources.gsm.GSMNeighbourCell;
import com.zennoza.android.sdk.services.resources.gsm.GSMReading;
import com.zennoza.android.sdk.services.resources.gsm.IGSMService;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Gathers operator and cell identity directly, then waits for a GSM signal strength callback to
 * complete the reading.
 */
public class GSMService implements IGSMService {

    private final Context applicationContext;
    private TelephonyManager telephonyManager;
    private long scanTimeoutInMillis;
    private Exchanger<GSMReading> gsmReadingExchanger = new Exchanger<GSMReading>();
    private GSMReading gsmReading;
    private PhoneStateHandler handler;

    public GSMService(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.telephonyManager = (TelephonyManager) this.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public synchronized GSMReading getReading() {

        // The permission check applies only from Android M onward; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PackageUtils.isLocationPermissionsAvailable(applicationContext)) {
            return null;
        }

        Set<GSMNeighbourCell> neighbourCellSet = new LinkedHashSet<>();
        int phoneType = this.telephonyManager.getPhoneType();

        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            this.gsmReading = new GSMReading();
            // Each call has its own exchanger, so a late callback of an earlier call cannot pair
            // with this one.
            this.gsmReadingExchanger = new Exchanger<GSMReading>();

            // register GSM RSSI listener
            HandlerThread handlerThread = new HandlerThread("phoneStateSensor");
            handlerThread.start();
            this.handler = new PhoneStateHandler(handlerThread.getLooper());
            handler.sendMessage(Message.obtain(handler, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS));

            // mcc and mnc
            String networkOperator = this.telephonyManager.getNetworkOperator();
            // The operator string is MCC (first three digits) then MNC; for example "310260" gives
            // MCC 310 and MNC 260. Shorter strings leave both at zero.
            if (networkOperator.length() > 4) {
                this.gsmReading.setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
                this.gsmReading.setMnc(Integer.parseInt(networkOperator.substring(3)));
            }

            // cid, lac and psc
            CellLocation cellLocation = this.telephonyManager.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                this.gsmReading.setCid(gsmCellLocation.getCid());
                this.gsmReading.setLac(gsmCellLocation.getLac());
                // The primary scrambling code is read only on Gingerbread and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    this.gsmReading.setPsc(gsmCellLocation.getPsc());
                }
            }

            try {
                if (scanTimeoutInMillis > 0) {
                    // On success the reading passed back from the listener replaces the field; on
                    // timeout the partially filled reading is returned without RSSI.
                    this.gsmReading = gsmReadingExchanger.exchange(null, scanTimeoutInMillis, TimeUnit.MILLISECONDS);
                } else {
                    this.gsmReading = gsmReadingExchanger.exchange(null);
                }
            } catch (InterruptedException | TimeoutException e) {
                //exchange timed-out or interrupted (return last gsmReading)
                // No signal came in time: stop listening and end this call's thread.
                handler.sendMessage(Message.obtain(handler, PhoneStateListener.LISTEN_NONE));
            } catch (Throwable t) {
                //ignore any throwable that occurred in gsmReadingExchanger
            }

            return gsmReading;
        } else {
            return null;
        }
    }

    @Override
    public synchronized GSMReading getReading(long timeOutInMillis) {
        // Stores the timeout in a field, so it also applies to every later call of getReading().
        scanTimeoutInMillis = timeOutInMillis;
        return getReading();
    }

    /**
     * Reports only the first GSM signal strength, then asks the handler to stop listening.
     * Created on its handler's thread for the getReading call that made that handler, it keeps
     * that call's handler, reading and exchanger, so a late callback never reaches a later call.
     */
    class PhoneState extends PhoneStateListener {
        private final PhoneStateHandler phoneStateHandler = handler;
        private final GSMReading phoneStateReading = gsmReading;
        private final Exchanger<GSMReading> phoneStateExchanger = gsmReadingExchanger;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (signalStrength.isGsm()) {
                phoneStateHandler.sendMessage(Message.obtain(phoneStateHandler, PhoneStateListener.LISTEN_NONE));
                int rssi = signalStrength.getGsmSignalStrength();
                // Writes into the reading the caller is building, so the caller gets cell data and
                // RSSI together.
                phoneStateReading.setRssi(rssi);
                try {
                    // Waits no longer than the caller does, so a callback after the caller timed
                    // out does not hold this thread.
                    if (scanTimeoutInMillis > 0) {
                        phoneStateExchanger.exchange(phoneStateReading, scanTimeoutInMillis, TimeUnit.MILLISECONDS);
                    } else {
                        phoneStateExchanger.exchange(phoneStateReading);
                    }
                } catch (InterruptedException e) {
                } catch (Throwable t) {
                    //ignore any throwable that occurred in gsmReadingExchanger
                }
            }
        }
    }


    /**
     * Runs listen() on its own looper thread, since the listener needs a looper to deliver
     * callbacks.
     */
    public class PhoneStateHandler extends Handler {
        private PhoneState phoneState;

        public PhoneStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The same listener instance is reused so that LISTEN_NONE unregisters the one that
            // was registered.
            if (phoneState == null) {
                phoneState = new PhoneState();
            }
            GSMService.this.telephonyManager.listen(phoneState, msg.what);

            // stop listening and shut down the handler thread
            if (msg.what == PhoneStateListener.LISTEN_NONE) {
                // Drops pending messages and quits the looper, ending the thread made for this
                // reading.
                removeCallbacksAndMessages(null);
                getLooper().quit();
            }
        }
    }
}
