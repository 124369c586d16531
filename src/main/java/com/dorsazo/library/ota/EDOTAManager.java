/*
 * Runs an over-the-air firmware update of a Bluetooth peripheral through a bootloader
 * characteristic. prepare writes 0x01 to the DFU start characteristic and installs a connect
 * listener. When the device disconnects, that listener scans for a DFU device, connects, checks
 * the serial number, then calls start. start registers the status and response receivers, picks an
 * OTA handler by peripheral type, arms a 30-second inactivity timer and asks the handler to begin.
 * The handler sends data back through writeOTABootLoaderCommand, and a single-permit semaphore
 * lets only one chunk be outstanding until processCommandResponse, a failed write, the timer or
 * cleanup releases it.
 */
package com.dorsazo.library.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dorsazo.library.EDLibCore;
import com.dorsazo.library.EDPeripheral;
import com.dorsazo.library.EDPrefs;
import com.dorsazo.library.interfaces.EDOTAUpdateListener;
import com.dorsazo.library.interfaces.EDPeripheralConnectListener;
import com.dorsazo.library.utils.ConvertUtils;
import com.welie.blessed.BluetoothCentralManager;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.WriteType;

import java.io.File;
import java.util.concurrent.Semaphore;

import timber.log.Timber;

public class EDOTAManager implements OTAFUHandlerCallback {

    /**
     * Floor for the bytes per packet; a stored MTU of 185 gives 185 - 3 = 182, while 23 or less
     * falls back to 20.
     */
    public static final int MTU_DEFAULT = 20;
    //The Bluetooth ATT MTU is 3 bytes header subtracted from the negotiated MTU (MTU size).
    public static final int MTU_NUM_BYTES_TO_SUBTRACT = 3;
    //Queue and only allow a single write command at a time.
    public static Semaphore writeSemaphore = new Semaphore(1, true);
    private String TAG = this.getClass().getSimpleName();
    private OTAHandlerBase mOTAHandler;
    private File mOTAFile;
    private Context mContext;
    private EDLibCore mLibCore;
    private BluetoothCentralManager mCentral;
    private EDOTAUpdateListener mOTAListener;
    private CountDownTimer mConnectionTimer;
    private HandlerThread mBootloaderHandlerThread;
    private Handler mBootloaderHandler;
    /**
     * Set when an exit-bootloader command is queued and cleared when the next bootloader response
     * arrives; guarded by the manager's lock.
     */
    private boolean mOtaExitBootloaderCmdInProgress;
    /**
     * Set while an update is under way; start does its setup only when this is false, and cleanup
     * clears it.
     */
    private boolean mDoOTA = false;
    /**
     * The synchronized block locks on this receiver object, not on the manager, so it only
     * serializes overlapping status broadcasts.
     */
    private BroadcastReceiver mGattOTAStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                processOTAStatus(intent);
            }
        }
    };
    /**
     * Moves to peripheralSet once prepare has written the bootloader request.
     */
    private EDOTAManagerState mOTAManagerState = EDOTAManagerState.notStarted;
    /**
     * Chosen in the constructor, registered in start and unregistered in cleanup.
     */
    private OTAResponseReceiver mOTAResponseReceiver;
    private BluetoothPeripheral mPeripheral;

    /**
     * EkoCore2 and EkoCore2DFU get the v1 response receiver, all other types get v0. A dedicated
     * HandlerThread is started so that bootloader writes, which may block on the semaphore or
     * sleep between retries, run off the caller's thread in posting order.
     */
    public EDOTAManager(Context ctx, File otaFilePath, BluetoothCentralManager central, EDLibCore libCore, EDOTAUpdateListener listener) {
        mOTAFile = otaFilePath;
        mCentral = central;
        mLibCore = libCore;
        mOTAListener = listener;
        mContext = ctx;
        if (libCore.getPeripheralType().equals(EDLibCore.PeripheralType.EkoCore2) || libCore.getPeripheralType().equals(EDLibCore.PeripheralType.EkoCore2DFU)) {
            mOTAResponseReceiver = new OTAResponseReceiver_v1();
        } else {
            mOTAResponseReceiver = new OTAResponseReceiver_v0();
        }

        mBootloaderHandlerThread = new HandlerThread("BootloaderHandlerThread");
        mBootloaderHandlerThread.start();
        mBootloaderHandler = new Handler(mBootloaderHandlerThread.getLooper());
    }

    /**
     * Update stages reported to the listener; description gives display text, and its default
     * branch is never reached because every constant has a case.
     */
    public enum EDOTAManagerState {
        notStarted,
        peripheralSet,
        bootloaderCharacteristicFound,
        parsedOTAFile,
        enterBootloader,
        settingApplicationMetaData,
        setEIV,
        transfering,
        verify,
        exitBootloader;


        public String description() {
            String desc;
            switch (this) {
                case notStarted:
                    desc = "Not started";
                    break;
                case peripheralSet:
                    desc = "Peripheral set";
                    break;
                case bootloaderCharacteristicFound:
                    desc = "Bootloader characteristic found";
                    break;
                case parsedOTAFile:
                    desc = "Parsed OTA file";
                    break;
                case enterBootloader:
                    desc = "Entering bootloader";
                    break;
                case settingApplicationMetaData:
                    desc = "Setting application metadata";
                    break;
                case setEIV:
                    desc = "Setting EIV";
                    break;
                case transfering:
                    desc = "Transferring";
                    break;
                case verify:
                    desc = "Verifying";
                    break;
                case exitBootloader:
                    desc = "Exiting bootloader";
                    break;
                default:
                    desc = "";
            }
            return desc;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    public boolean isOTA() {
        return mDoOTA;
    }

    public void cancelOTA() {
        cleanup();
    }

    /**
     * exitBootloader is treated as the final stage, so receivers, timers and the semaphore are
     * torn down before the listener hears of it.
     */
    public void sendOTAState(EDOTAManagerState state) {
        if (state == EDOTAManagerState.exitBootloader) {
            cleanup();
        }
        mOTAListener.otaManagerChangedState(state);
    }

    /**
     * The device is forgotten and everything is torn down before the listener is told, so the
     * listener runs against a finished session.
     */
    public void sendOTAError(String errorMsg) {
        // forget the device before doing the error
        mLibCore.forgetDevice();
        cleanup();
        mOTAListener.otaError(errorMsg);
    }

    public void sendOTAProgress(int progress) {
        mOTAListener.otaProgress(progress);
    }

    public void disconnect() {
        mLibCore.cancelDeviceConnection();
    }

    /**
     * The timer is null until start creates it.
     */
    private void cancelConnectionTimer() {
        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////
    private void cleanup() {
        mDoOTA = false;
        cancelConnectionTimer();
        mOTAResponseReceiver.cancelTimer();
        try {
            mContext.unregisterReceiver(mOTAResponseReceiver);
            mContext.unregisterReceiver(mGattOTAStatusReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Drops writes still queued on the bootloader thread; releasing the permit unblocks a
        // writer waiting in acquire.
        mBootloaderHandler.removeCallbacksAndMessages(null);
        Log.v(TAG, "Release semaphore (sendOTAError)");
        writeSemaphore.release();
    }

    /**
     * The current bootloader stage comes from preferences and is passed to the handler. With the
     * V1 action a handler exception becomes sendOTAError naming that stage; with the legacy action
     * it propagates into onReceive. Any other action is ignored.
     */
    private void processOTAStatus(Intent intent) {
        String state = EDPrefs.getString("PREF_BOOTLOADER_STATE");
        String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        Log.d(TAG, "OTA state is " + state);
        if ("ACTION_OTA_STATUS".equals(action)) {
            mOTAHandler.processOTAStatus(state, extras);
        } else if ("ACTION_OTA_STATUS_V1".equals(action)) {
            try {
                mOTAHandler.processOTAStatus(state, extras);
            } catch (Exception e) {
                e.printStackTrace();
                sendOTAError("Error in " + state);
            }
        }
    }

    /**
     * Always returns false; callers learn of progress through mOTAManagerState and the listener.
     * retryCounter is a one-element array so the callbacks can change it, and both failure
     * callbacks share it, so only one retry is allowed in total.
     */
    public boolean prepare(BluetoothPeripheral peripheralCore2) {
        final int[] retryCounter = {0};
        // Stopping scan to avoid syncing with multiple cores
        mLibCore.stopScanningForDevices();

        BluetoothGattCharacteristic bootloaderCharacteristic =
                (BluetoothGattCharacteristic) peripheralCore2.getCharacteristic(EDLibCore.CORE2_DFU_START_SVC_UUID, EDLibCore.CORE2_DFU_START_CHAR_UUID);

        if (bootloaderCharacteristic != null) {
            mDoOTA = true;
            Log.i(TAG, ". . . . . puttting device in bootloader mode");
            byte[] _toBootloader = new byte[]{0x01};
            Log.e(TAG, "Setting up connection listener");
            // Kept so the previous listener can be restored if the bootloader write fails.
            EDPeripheralConnectListener oldConnectListener = mLibCore.getConnectListener();
            // Captured now, before the device restarts in DFU mode, so that the DFU device found
            // later can be matched against it.
            String serialNumber = mLibCore.getDeviceInfo().getSerialNumber();
            Log.d(TAG, "***** device before DFU " + mLibCore.getPeripheralType().toString() + " SN# " + serialNumber);
            mLibCore.setConnectListener(new EDPeripheralConnectListener() {
                @Override
                public void connectedToDevice(EDPeripheral peripheral) {
                    // ignored here
                }

                @Override
                public void failedToConnectToDevice(String message, EDPeripheral peripheral, String reason) {
                    // ignored here
                }

                @Override
                public void deviceDidDisconnect(EDPeripheral peripheral, String reason) {
                    // DFU flow on core 2.0
                    Log.e(TAG, "Connecting to DFU device as part of OTA");
                    // Runs once the original device drops after entering the bootloader; each DFU
                    // device the scan reports gets a connection attempt.
                    mLibCore.startScanningForDFUDevices((foundDevice) -> {
                        Log.e(TAG, "Connecting to DFU device " + foundDevice.address);
                        mLibCore.connectToDevice(foundDevice, new EDPeripheralConnectListener() {
                            @Override
                            public void connectedToDevice(EDPeripheral peripheral) {
                                mPeripheral = mCentral.getPeripheral(peripheral.getAddress());
                                Log.d(TAG, "Connected to DFU device " + peripheral.getAddress());
                                Log.d(TAG, "***** device after DFU " + mLibCore.getPeripheralType().toString() + " SN# " + serialNumber);
                                boolean deviceMatchFound = false;
                                // The match is accepted when either serial is unknown; otherwise
                                // the serials must be equal, so "A1" against "A1" starts the
                                // update and "A1" against "B2" leaves the device alone.
                                if (serialNumber == null || serialNumber.length() == 0 || mLibCore.getDeviceInfo().getSerialNumber() == null) {
                                    Log.d(TAG, "Eko Device serial # empty (older firmware) - starting OTA firmware update");
                                    deviceMatchFound = true;
                                } else if (mLibCore.getDeviceInfo().getSerialNumber().equals(serialNumber)) {
                                    Log.d(TAG, "Connected DFU device serial # matches - starting OTA firmware update");
                                    deviceMatchFound = true;
                                } else {
                                    Log.d(TAG, "Connected DFU device serial # does not match - ignoring device");
                                }
                                if (deviceMatchFound) {
                                    // Stopping scan to avoid syncing with multiple cores
                                    mLibCore.stopScanningForDevices();
                                    start(mPeripheral);
                                }
                            }

                            @Override
                            public void failedToConnectToDevice(String message, EDPeripheral peripheral, String reason) {
                                // Failed to connect can occur
                                // Retry once and if there is still a failure then give up
                                if (retryCounter[0] > 0) {
                                    Log.e(TAG, "DFU error " + reason + " for " + (peripheral != null ? peripheral.getAddress() : "unknown"));
                                    sendOTAError(reason);
                                } else {
                                    Log.e(TAG, "delaying to retry for DFU error " + reason + " for " + (peripheral != null ? peripheral.getAddress() : "unknown"));
                                    retryCounter[0]++;
                                }
                            }

                            @Override
                            public void deviceDidDisconnect(EDPeripheral peripheral, String reason) {
                                // Disconnects of the original (non-DFU) device are ignored
                                // Retry once and if there is still a failure then give up
                                if (!peripheral.getAddress().equals(peripheralCore2.getAddress())) {
                                    if (retryCounter[0] > 0) {
                                        Log.e(TAG, "DFU timeout for " + peripheral.getAddress());
                                        sendOTAError(reason);
                                    } else {
                                        Log.e(TAG, "delaying to retry for DFU timeout for " + peripheral.getAddress());
                                        retryCounter[0]++;
                                    }
                                }
                            }
                        });
                    });
                }
            });
            Log.e(TAG, "Set up connection listener");

            // A single byte 0x01, written with response, asks the device to enter its bootloader;
            // on failure the earlier connect listener is put back.
            boolean success = peripheralCore2.writeCharacteristic(bootloaderCharacteristic, _toBootloader, WriteType.WITH_RESPONSE);
            if (success) {
                mLibCore.appSetDFU = true;
                Log.e(TAG, ". . . . . put device " + peripheralCore2.getAddress() + " in bootloader mode, waiting for it to disconnect to scan for it, state peripheralSet");
                mOTAManagerState = EDOTAManagerState.peripheralSet;
            } else {
                Log.e(TAG, ". . . . . could not put device in bootloader mode");
                mLibCore.setConnectListener(oldConnectListener);
            }
        } else {
            Log.e(TAG, "DFU start characteristic not found");
        }
        return false;
    }

    /**
     * Registers both receivers, builds the OTA handler and starts the transfer, but only when no
     * update is already flagged.
     */
    public void start(BluetoothPeripheral bluetoothPeripheralDFU) {

        if (!mDoOTA) {
            Log.d(TAG, "* * * Beginning OTA");
            mDoOTA = true;
            // The receivers below are registered even if this lookup fails; in that case mDoOTA is
            // reset and nothing is sent.
            BluetoothGattCharacteristic bootloaderCharacteristic =
                    bluetoothPeripheralDFU.getCharacteristic(EDLibCore.CORE2_BOOTLOADER_SVC_UUID, EDLibCore.CORE2_BOOTLOADER_CHAR_UUID);
            mPeripheral = bluetoothPeripheralDFU;
            // Register for status broadcasts from EKO
            IntentFilter bleBroadcast = new IntentFilter();
            // Core2 types use the V1 broadcast actions, all other types use the legacy names.
            if (mLibCore.getPeripheralType().equals(EDLibCore.PeripheralType.EkoCore2) || mLibCore.getPeripheralType().equals(EDLibCore.PeripheralType.EkoCore2DFU))
                bleBroadcast.addAction("ACTION_OTA_STATUS_V1");
            else
                bleBroadcast.addAction("ACTION_OTA_STATUS");
            mContext.registerReceiver(mGattOTAStatusReceiver, bleBroadcast);

            IntentFilter responselistenerFilter = new IntentFilter();
            if (mLibCore.getPeripheralType().equals(EDLibCore.PeripheralType.EkoCore2) || mLibCore.getPeripheralType().equals(EDLibCore.PeripheralType.EkoCore2DFU))
                responselistenerFilter.addAction("ACTION_OTA_DATA_AVAILABLE_V1");
            else
                responselistenerFilter.addAction("com.cysmart.bluetooth.le.ACTION_OTA_DATA_AVAILABLE");
            mContext.registerReceiver(mOTAResponseReceiver, responselistenerFilter);

            // BLE characteristic previously found, start transfering file over BLE

            if (bootloaderCharacteristic != null) {
                // Duo 1.5 types get Duo15OTAHandler and Core2 types get CoreOTAHandler; any other
                // type leaves mOTAHandler as it was.
                switch (mLibCore.getPeripheralType()) {
                    case EkoDuo1_5:
                    case EkoDuo1_5_DFU:
                        mOTAHandler = new Duo15OTAHandler(mContext, this, bootloaderCharacteristic, mOTAFile.getAbsolutePath());
                        break;
                    case EkoCore2:
                    case EkoCore2DFU:
                        mOTAHandler = new CoreOTAHandler(mContext, this, bootloaderCharacteristic, mOTAFile.getAbsolutePath());
                        break;
                }

                // A 30-second timer whose ticks do nothing; processCommandResponse restarts it on
                // each bootloader response, so it only fires after 30 s with no response, then
                // frees the permit and drops the connection.
                mConnectionTimer = new CountDownTimer(30000, 1001) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        Timber.d("DFU Connection Timeout");
                        if (bluetoothPeripheralDFU != null) {
                            cancelConnectionTimer();
                            writeSemaphore.release();
                            mLibCore.cancelDeviceConnection();
                        }
                    }
                }.start();
                // The handler now starts writing the file, calling back into
                // writeOTABootLoaderCommand.
                mOTAHandler.prepareFileWrite();
            } else {
                mDoOTA = false;
            }
        }
    }

    /**
     * Only responses on the bootloader characteristic count: the exit flag is cleared, the permit
     * is released so the next chunk can go, and cancel followed by start restarts the timeout at a
     * full 30 s.
     */
    public void processCommandResponse(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(EDLibCore.CORE2_BOOTLOADER_CHAR_UUID)) {
            synchronized (this) {
                if (mOtaExitBootloaderCmdInProgress) {
                    mOtaExitBootloaderCmdInProgress = false;
                }
            }
            Log.v(TAG, "Release semaphore (processCommandResponse)");
            writeSemaphore.release();

            mConnectionTimer.cancel();
            mConnectionTimer.start();

        }
    }

    /**
     * The write is only queued here, and the flag is set while the manager's lock is held, so
     * processCommandResponse, which takes the same lock, cannot clear it before it is set.
     */
    public void writeOTABootLoaderCommand(BluetoothGattCharacteristic gattCharacteristic, byte[] value, boolean exitBootLoaderCommand) {
        synchronized (this) {
            writeOTABootLoaderCommand(gattCharacteristic, value);
            if (exitBootLoaderCommand) {
                mOtaExitBootloaderCmdInProgress = true;
            }
        }
    }

    /**
     * The property bit picks the write type; both paths post to the same single bootloader thread,
     * so commands go out in the order they were queued.
     */
    public void writeOTABootLoaderCommand(final BluetoothGattCharacteristic gattCharacteristic, final byte[] value) {
        // Write without response when the characteristic supports it, otherwise with response
        if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            mBootloaderHandler.post(() -> writeOTABootLoaderCommandNoResponse(gattCharacteristic, value));
        } else {
            mBootloaderHandler.post(() -> writeOTABootLoaderCommandWithResponse(gattCharacteristic, value));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////
    private void writeOTABootLoaderCommandNoResponse(final BluetoothGattCharacteristic gattCharacteristic, final byte[] value) {

        boolean status;
        String logStr;
        String serviceUUID = gattCharacteristic.getService().getUuid().toString();
        String characteristicUUID = gattCharacteristic.getUuid().toString();
        // The negotiated MTU minus the 3-byte ATT header gives the usable payload, never below
        // MTU_DEFAULT.
        int maxBytesInPacket = Math.max(MTU_DEFAULT, EDPrefs.getInt("PREF_MTU_NEGOTIATED") - MTU_NUM_BYTES_TO_SUBTRACT);
        int byteCount = value.length;
        int numberOfBytesWritten = 0;
        /*
         * The buffer here is created for every call but it is only used when the firmware is being updated (i.e., one may
         * argue about performance but the usage is not frequent).  So caching a large buffer seems not necessary.
         */
        byte[] buffer = new byte[maxBytesInPacket];

        do {

            try {
                writeSemaphore.acquire();
                Log.v(TAG, "Acquired semaphore");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] chunkBytes;
            if (byteCount >= maxBytesInPacket) {
                for (int i = 0; i < maxBytesInPacket; i++) {
                    buffer[i] = value[numberOfBytesWritten + i];
                }
                byteCount -= maxBytesInPacket;
                numberOfBytesWritten += maxBytesInPacket;
                chunkBytes = buffer;
            } else {
                chunkBytes = new byte[byteCount];
                for (int j = 0; j < byteCount; j++) {
                    chunkBytes[j] = value[numberOfBytesWritten + j];
                }
                byteCount = 0;
            }
            boolean writeStatus = true;
            int numberOfRetries = 20;
            boolean retry = false;
            // retry is computed before the decrement, so a chunk is tried up to 21 times (counter
            // 20 down to 0), with a 100 ms sleep after each failure, about 2.1 s at most.
            do {
                retry = (numberOfRetries > 0);

                status = mPeripheral.writeCharacteristic(gattCharacteristic, chunkBytes, WriteType.WITHOUT_RESPONSE);

                if (!status) {
                    Log.v(TAG, "writeCharacteristic() status: False");
                    // Sleep the thread for 100milli
                    try {
                        Thread.sleep(100, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (status == false) {
                    writeStatus = false;
                } else {
                    writeStatus = true;
                }
                numberOfRetries--;
            } while (status != true && retry);

            // After a successful write the permit stays held until the response releases it; after
            // a failed write it is released here and the loop moves on to the next chunk.
            if (writeStatus) {
                logStr = ", [" + serviceUUID + "|" + characteristicUUID + "] noresp write req sent with value , [ " + ConvertUtils.byteArrayToHex(chunkBytes) + " ]";
                Log.v(TAG, logStr);
            } else {
                Log.v(TAG, "Release semaphore");
                writeSemaphore.release();
                Log.v(TAG, "writeOTABootLoaderCommand failed!");
            }

        } while (byteCount > 0);
    }

    /**
     * Sends the whole value as one write with response, with no chunking and no semaphore, using
     * the same 21-attempt retry with 100 ms sleeps.
     */
    private void writeOTABootLoaderCommandWithResponse(final BluetoothGattCharacteristic gattCharacteristic, final byte[] value) {
        boolean status;
        String logStr;
        String serviceUUID = gattCharacteristic.getService().getUuid().toString();
        String characteristicUUID = gattCharacteristic.getUuid().toString();
        String characteristicValue = ConvertUtils.byteArrayToHex(value);
        boolean writeStatus = true;
        int numberOfRetries = 20;
        boolean retry = false;
        do {
            retry = (numberOfRetries > 0);
            status = mPeripheral.writeCharacteristic(gattCharacteristic, value, WriteType.WITH_RESPONSE);

            if (!status) {
                Log.v(TAG, "writeCharacteristic() status: False");
                // Sleep the thread for 100milli
                try {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (status == false) {
                writeStatus = false;
            } else {
                writeStatus = true;
            }
            numberOfRetries--;
        } while (status != true && retry);

        if (writeStatus) {
            logStr = ", [" + serviceUUID + "|" + characteristicUUID + "] resp write sent with value , [ " + characteristicValue + " ]";
            Log.i(TAG, logStr);
            Log.v(TAG, logStr);
        } else {
            Log.v(TAG, "writeOTABootLoaderCommand failed!");
        }
    }

    /**
     * Only one firmware file is ever transferred.
     */
    @Override
    public boolean isSecondFileUpdateNeeded() {
        return false;
    }

    /**
     * The started flag is ignored by this manager.
     */
    @Override
    public void setFileUpgradeStarted(boolean status) {

    }

    /**
     * No device address is saved; callers receive null.
     */
    @Override
    public String saveAndReturnDeviceAddress() {
        return null;
    }
}
