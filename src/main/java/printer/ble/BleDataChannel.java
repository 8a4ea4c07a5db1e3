/*
 * Drives a Bluetooth LE link to a printer as a state machine. connectDevice opens a GATT
 * connection, and the states then discover services, read the Device Information model number
 * (0x2A24) and software revision (0x2A28), pick a write and a notify characteristic, enable
 * notifications through their descriptors and negotiate an MTU from a table. Each BleGattCallback
 * method drops callbacks from any gatt other than the current one and posts the rest with
 * postRunnable. The posted runnable checks the gatt again before treatEvent reaches the matching
 * handler through stateEvent. Writes use two slots, pendingData and nextData: write() fills them
 * under the object lock, and the write states drain them in packets of packetSize bytes spaced by
 * writeDelay. Notified bytes feed a DataParser that is created on entering STATE_OPENED and
 * dropped on leaving it, and close() releases the GATT and sends the machine back to STATE_IDLE.
 */
package printer.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.IntValue;
import com.syrovia.common.Logger2;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataChannel;
import com.syrovia.printer.ExtendedPrinter;
import com.syrovia.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙 BLE 数据通道
 */
public abstract class BleDataChannel extends StateMachine
        implements DataChannel, DataChannel.ASYNC, DataChannel.Callback {
    public static final Logger2 LOG = Logger2.forName("Printer.DataChannelBLE");
    /** 通知配置描述符 0x2902 */
    public static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /** 默认依次尝试协商的 MTU */
    protected static final int[] defaultSteps = { 183, 153, 123, 63, 23 };
    /**
     * Indexed in step with defaultSteps: when MTU negotiation stops at index i, leaving
     * STATE_REQUEST_MTU sets writeDelay to repeats[i], so a successful 183 request gives 15 ms
     * between packets and 23 gives 5; running past the last index also falls back to 5.
     */
    protected static final int[] defaultRepeats = { 15, 15, 15, 15, 5 };

    // 状态（层次化状态值）
    private static final int STATE_IDLE = 0x01000000;
    /**
     * State values nest by hex prefix, e.g. STATE_WRITE_CHUNK 0x20200100 lies under STATE_WRITING
     * 0x20200000, which lies under STATE_OPENED 0x20000000. Nothing here changes directly to
     * STATE_CONNECTING, STATE_OPENED, STATE_READY or STATE_WRITING, and STATE_READY_IDLE has no
     * case of its own in stateEvent.
     */
    private static final int STATE_CONNECTING = 0x10000000;
    private static final int STATE_GATT_CONNECTING = 0x10100000;
    private static final int STATE_DISCOVER_SERVICES = 0x10200000;
    private static final int STATE_READ_MODEL = 0x10210000;
    private static final int STATE_READ_SOFTWARE = 0x10220000;
    private static final int STATE_ENABLE_NOTIFY = 0x10300000;
    private static final int STATE_REQUEST_MTU = 0x10400000;
    private static final int STATE_OPENED = 0x20000000;
    private static final int STATE_READY = 0x20100000;
    private static final int STATE_READY_IDLE = 0x20100100;
    private static final int STATE_READ_RSSI = 0x20100400;
    private static final int STATE_WRITING = 0x20200000;
    private static final int STATE_WRITE_CHUNK = 0x20200100;
    private static final int STATE_WRITE_WAIT = 0x20200200;

    // 状态机事件
    private static final int EVENT_CONNECTION_STATE = 1;
    /**
     * Events 1 to 6 carry a GATT callback's status in the status argument, except
     * EVENT_CONNECTION_STATE, which carries the new connection state; the handlers below treat
     * ENTER, EXIT and the TICK events as state entry, state exit and timer expiry.
     */
    private static final int EVENT_SERVICES_DISCOVERED = 2;
    private static final int EVENT_DESCRIPTOR_WRITE = 3;
    private static final int EVENT_MTU_CHANGED = 4;
    private static final int EVENT_READ_RSSI = 5;
    private static final int EVENT_CHARACTERISTIC_READ = 6;
    private static final int EVENT_CHARACTERISTIC_WRITE = 257;
    private static final int EVENT_DATA_RECEIVED = 258;
    private static final int EVENT_WRITE_REQUEST = 513;
    private static final int EVENT_RSSI_MONITOR = 514;
    private static final int EVENT_ENTER_STATE = 0x7F0000F1;
    private static final int EVENT_EXIT_STATE = 0x7F0000F2;
    private static final int EVENT_TICK0 = 0x7F0000F3;
    private static final int EVENT_TICK1 = 0x7F0000F4;
    private static final int EVENT_TICK3 = 0x7F0000F6;

    /**
     * Falls back to DzApplication.getContext() when the constructor gets null.
     */
    protected final Context context;

    /**
     * Holds the MTU last requested by onRequestMtu and is reset to 23 for each connection;
     * onMtuChanged caps packetSize with it, so packetSize never exceeds the request minus 3.
     */
    protected int mtu = 23;                             // 封包内容的最大长度（协商）
    /**
     * The start value 20 is 23 minus the 3-byte ATT header.
     */
    protected int packetSize = 20;                      // 协商成功后更新成实际的封包大小
    protected int writeDelay = 5;                       // 封包发送成功后至少需要延迟多少毫秒才能发送下一包（生产配置或根据厂商做特殊调整）
    /**
     * Filled by chooseStepTable on entering STATE_REQUEST_MTU and set back to null on leaving it,
     * so both are only valid during negotiation.
     */
    protected int steps[];                              // 依次尝试协商的 MTU
    protected int repeats[];                            // 各 MTU 对应的发送间隔（毫秒）

    /**
     * device and gatt are assigned together by connectDevice's posted runnable and cleared
     * together by close(); callbacks compare their gatt with this field through isCurrentGatt.
     */
    protected BluetoothDevice device;
    protected BluetoothGatt gatt;
    protected BluetoothGattService service;
    /**
     * Picked by collectCharacteristics while STATE_ENABLE_NOTIFY is entered; once set, neither is
     * replaced until close() clears them.
     */
    protected BluetoothGattCharacteristic writeCharacteristic;
    protected BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Notify descriptors still to enable, 0x2902 first; the head is removed before each write
     * attempt, and the list is dropped on leaving STATE_ENABLE_NOTIFY.
     */
    protected List descriptors;
    /**
     * Non-null only between entering and leaving STATE_OPENED, which is what isOpen reports;
     * dataHandler keeps the handler so each new parser gets it.
     */
    protected com.syrovia.data.DataParser channel;
    private com.syrovia.data.DataParser.Handler dataHandler;

    protected byte[] pendingData;                       // 正在发送的数据
    /**
     * Both move by the size of each packet the GATT accepted; writeRemaining reaching 0 is how
     * onWriteChunk sees that the write is done.
     */
    protected int writeOffset;
    protected int writeRemaining;
    protected boolean withResponse;
    protected byte[] nextData;                          // 等待发送的下一份数据
    /**
     * Second slot, filled by write() while pendingData is busy; onWriteChunk copies it into the
     * pending fields after the current write succeeds, and leaving STATE_WRITING drops it.
     */
    protected int nextOffset;
    protected int nextLength;
    protected boolean nextWithResponse;

    /**
     * When no profile is set, it is parsed from the cached software revision string. A non-empty
     * serial makes hasRequiredCharacteristics search that service first, and a delayMs above 0
     * replaces the MTU table in chooseStepTable.
     */
    protected BytesUtil.FactoryInfo profile; // BLE 厂商扩展信息

    /**
     * 返回完整的128位UUID字符串
     * @param uuid 可以用128位、16位表示的UUID字符串
     */
    public static String toFullUuid(String uuid) {
        // Null or empty comes back unchanged. Only a 4-character value is expanded with the
        // Bluetooth base UUID, e.g. "180A" becomes "0000180A-0000-1000-8000-00805F9B34FB"; any
        // other length is passed through as given.
        if (StringUtils.isEmpty(uuid)) {
            return uuid;
        }

        return uuid.length() == 4 ? ("0000" + uuid + "-0000-1000-8000-00805F9B34FB") : uuid;
    }

    /**
     * 尽量返回短UUID字符串
     * @param uuid 可以用128位、16位表示的UUID字符串
     */
    public static String toShortUuid(String uuid) {
        if (StringUtils.isEmpty(uuid)) {
            return uuid;
        }

        // Upper-cased first so the suffix check also matches UUID.toString(), which Java writes in
        // lower case; "0000ffe0-0000-1000-8000-00805f9b34fb" becomes "FFE0", while any other UUID
        // comes back whole in upper case.
        String uuid1 = StringUtils.toUpperSafe(uuid);
        if (uuid1.startsWith("0000") && uuid1.endsWith("-0000-1000-8000-00805F9B34FB")) {
            uuid1 = StringUtils.substringRange(uuid1, 4, 8);
        }
        return uuid1;
    }

    /**
     * 读取已缓存的 String 类型特征值
     * @return null：未获取到
     */
    public static String readStringCharacteristic(BluetoothGatt gatt, String serviceUuid, String characteristicUuid) {
        // Null for any missing argument, service or characteristic.
        if (gatt == null || StringUtils.isEmpty(serviceUuid) || StringUtils.isEmpty(characteristicUuid)) {
            return null;
        }

        BluetoothGattService service = gatt.getService(UUID.fromString(BleDataChannel.toFullUuid(serviceUuid)));
        if (service == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic
                = service.getCharacteristic(UUID.fromString(BleDataChannel.toFullUuid(characteristicUuid)));
        if (characteristic == null) {
            return null;
        }

        // No read is issued: getStringValue(0) decodes the value the characteristic object already
        // holds, so the result only means something after a read has filled it, as
        // STATE_READ_MODEL and STATE_READ_SOFTWARE do for 0x2A24 and 0x2A28.
        return characteristic.getStringValue(0);
    }

    public BleDataChannel(Context context) {
        super("DzPrinter.DataChannelBLE");
        this.context = context != null ? context : DzApplication.getContext();
        // STATE_IDLE's entry calls close(), which returns at once because there is no gatt yet.
        changeState(STATE_IDLE);
    }

    /**
     * Every callback follows one pattern: it is dropped if its gatt is not the current one,
     * logged, then posted as a runnable that checks the gatt again before calling treatEvent,
     * because close() or a new connectDevice can replace gatt between the Bluetooth callback and
     * the posted run.
     */
    protected class BleGattCallback extends BluetoothGattCallback {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (!isCurrentGatt(gatt))
                return;

            // The bytes are taken inside the callback, before posting, so the runnable parses this
            // notification's bytes and not whatever the characteristic holds later; empty
            // notifications are ignored.
            final byte[] data = characteristic.getValue();
            if (data == null || data.length <= 0)
                return;

            if (LOG.isVerboseEnabled())
                LOG.verbose("MyBluetoothGattCallback.onCharacteristicChanged(" + gatt.getDevice() + ", " + data.length + ")");

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        // 处理数据
                        treatEvent(EVENT_DATA_RECEIVED, 0, data);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (!isCurrentGatt(gatt))
                return;

            if (LOG.isDebugEnabled())
                LOG.debug("MyBluetoothGattCallback.onCharacteristicRead(" + gatt.getDevice() + ", " + status + ")");

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(EVENT_CHARACTERISTIC_READ, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (!isCurrentGatt(gatt))
                return;

            if (LOG.isVerboseEnabled())
                LOG.verbose("MyBluetoothGattCallback.onCharacteristicWrite(" + gatt.getDevice() + ", " + status + ")");

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(EVENT_CHARACTERISTIC_WRITE, status);
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (!isCurrentGatt(gatt))
                return;

            if (LOG.isDebugEnabled())
                LOG.debug("MyBluetoothGattCallback.onConnectionStateChange(" + gatt.getDevice() + ", " + status + ", " + newState + ")");

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        // Only a successful status becomes EVENT_CONNECTION_STATE, with the new
                        // connection state as status, which onConnected compares with
                        // STATE_CONNECTED; a non-zero status skips the state machine and only
                        // reports a forced disconnect.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            treatEvent(EVENT_CONNECTION_STATE, newState);
                            if (newState == BluetoothProfile.STATE_DISCONNECTED)
                                onDisconnected(false);
                        } else {
                            onDisconnected(true);
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (!isCurrentGatt(gatt))
                return;

            if (LOG.isDebugEnabled())
                LOG.debug("MyBluetoothGattCallback.onDescriptorWrite(" + gatt.getDevice() + ", " + status + ")");

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(EVENT_DESCRIPTOR_WRITE, status);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (!isCurrentGatt(gatt))
                return;

            if (LOG.isDebugEnabled())
                LOG.debug("MyBluetoothGattCallback.onMtuChanged(" + gatt.getDevice() + ", " + mtu + ", " + status + ")");

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        // packetSize uses the smaller of the granted and requested MTU: requesting
                        // 183 and being granted 247 gives 180 bytes per packet, while a grant of
                        // 100 gives 97. A failed status is passed on as 257, which is not
                        // GATT_SUCCESS, so onRequestMtu moves to the next step.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // 封包大小 = MTU - 3 字节 ATT 头
                            packetSize = Math.min(mtu, BleDataChannel.this.mtu) - 3;

                            if (LOG.isDebugEnabled())
                                LOG.debug("MyBluetoothGattCallback mPackageMTU is changed to " + packetSize);

                            treatEvent(EVENT_MTU_CHANGED, 0, mtu);
                        } else {
                            treatEvent(EVENT_MTU_CHANGED, 257, mtu);
                        }
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (!isCurrentGatt(gatt))
                return;

            if (LOG.isDebugEnabled())
                LOG.debug("MyBluetoothGattCallback.onReadRemoteRssi(" + gatt.getDevice() + ", " + rssi + ", " + status + ")");

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        // The RSSI travels as the event object, boxed to Integer, and onReadRssi
                        // checks the type before unboxing it.
                        treatEvent(EVENT_READ_RSSI, status, rssi);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (!isCurrentGatt(gatt))
                return;

            if (LOG.isDebugEnabled()) {
                LOG.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getDevice() + ", " + status + ")");
                LOG.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getServices() + ", " + status + ")");
            }

            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(EVENT_SERVICES_DISCOVERED, status);
                    }
                }
            });
        }
    }

    @Override
    public void setDataHandler(com.syrovia.data.DataParser.Handler listener) {
        // Uses the same lock as onChannelOpened: a handler set before the channel opens is applied
        // to the parser created on entering STATE_OPENED, and one set later is applied to the
        // current parser.
        synchronized (this) {
            dataHandler = listener;
            if (channel != null)
                channel.setHandler(listener);
        }
    }

    /**
     * Handles STATE_READY. A write request always starts sending through STATE_WRITE_CHUNK and
     * returns 1, which is how write() knows it was accepted. An RSSI monitor event with status 1
     * starts polling, and status 0 is consumed without a change.
     */
    protected int onWriteRequested(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_WRITE_REQUEST:
                changeState(STATE_WRITE_CHUNK);
                return 1;

            case EVENT_RSSI_MONITOR:
                if (status != 0) {
                    changeState(STATE_READ_RSSI);
                }
                return 1;

            default:
                break;
        }

        return 0;
    }

    protected int onReadModelNumber(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE: {
                // Reading the model number fills the cached value that chooseStepTable reads
                // later; a missing Device Information service or characteristic skips straight to
                // the next read.
                BluetoothGattService service = gatt.getService(UUID.fromString(toFullUuid("180A")));
                if (service == null) {
                    changeState(STATE_READ_SOFTWARE);
                    return 1;
                }

                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(toFullUuid("2A24")));
                if (characteristic == null) {
                    changeState(STATE_READ_SOFTWARE);
                    return 1;
                }

                gatt.readCharacteristic(characteristic);
                startTick0(1000); // 1s
                break;
            }

            // Neither the read result nor its status is checked: the read callback or the 1 s
            // timeout both move on to the software revision.
            case EVENT_CHARACTERISTIC_READ:
            case EVENT_TICK0:
                changeState(STATE_READ_SOFTWARE);
                return 1;

            case EVENT_EXIT_STATE:
                stopTick0();
                break;
        }

        return 0;
    }

    protected int onReadSoftwareVersion(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE: {
                // Same pattern for the software revision (0x2A28), whose cached string
                // onEnableNotifications parses into profile; success, failure and the 1 s timeout
                // all lead to STATE_ENABLE_NOTIFY.
                BluetoothGattService service = gatt.getService(UUID.fromString(toFullUuid("180A")));
                if (service == null) {
                    changeState(STATE_ENABLE_NOTIFY);
                    return 1;
                }

                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(toFullUuid("2A28")));
                if (characteristic == null) {
                    changeState(STATE_ENABLE_NOTIFY);
                    return 1;
                }

                gatt.readCharacteristic(characteristic);
                startTick0(1000);
                break;
            }

            case EVENT_CHARACTERISTIC_READ:
            case EVENT_TICK0:
                changeState(STATE_ENABLE_NOTIFY);
                return 1;

            case EVENT_EXIT_STATE:
                stopTick0();
                break;
        }

        return 0;
    }

    protected int onRequestMtu(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE:
                // mFlag is used as the current index into steps; chooseStepTable fills steps and
                // repeats and returns the index to start from.
                mFlag = chooseStepTable();
                startTick1(1); // 立即执行
                break;

            case EVENT_TICK1:
                try {
                    // A false return or an exception from requestMtu ends negotiation at once with
                    // packetSize unchanged; otherwise the 3 s timer waits for onMtuChanged.
                    mtu = steps[mFlag];
                    if (gatt.requestMtu(mtu)) {
                        startTick0(3000); // 3s timeout
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                changeState(STATE_READY_IDLE);
                return 1;

            case EVENT_TICK0:
            case EVENT_MTU_CHANGED:
                // Failure and timeout both advance the index. With the default table, a timeout on
                // 183 tries 153, then 123; if 23 also fails, mFlag equals steps.length and the
                // exit case falls back to a 5 ms delay.
                if (event == EVENT_MTU_CHANGED && status == BluetoothGatt.GATT_SUCCESS) {
                    changeState(STATE_READY_IDLE);
                } else if (++mFlag < steps.length) {
                    startTick1(1); // 下一步
                } else {
                    changeState(STATE_READY_IDLE);
                }
                return 1;

            case EVENT_EXIT_STATE:
                // Runs on every way out, so writeDelay comes from the index where negotiation
                // stopped, e.g. success at index 2 of the default table gives repeats[2] = 15 ms.
                if (mFlag < repeats.length)
                    writeDelay = repeats[mFlag];
                else
                    writeDelay = 5;

                steps = null;
                repeats = null;
                stopTick0();
                stopTick1();
                break;
        }

        return 0;
    }

    /**
     * Handles STATE_WRITING. It holds a whole-write deadline in tick3, while the states whose
     * values lie under it use tick0 for each packet. The deadline is writeRemaining * 3 + 3000 ms,
     * taken at entry: 1000 bytes give 6000 ms. When it fires, the write fails even if packets are
     * still being sent.
     */
    protected int onWriteCharacteristic(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_CHARACTERISTIC_WRITE:
                // A failing write callback ends the whole write; successful callbacks are acted on
                // in onWriteTimeout.
                if (pendingData != null && status != 0) {
                    finishWrite(false);
                }
                return 1;

            case EVENT_ENTER_STATE:
                if (LOG.isDebugEnabled())
                    LOG.debug("mBluetoothGatt.writeCharacteristic() start " + writeRemaining + (writeRemaining >= 2 ? (", command " + IntValue.toHexString(pendingData[writeOffset + 1])) : ""));

                startTick3(writeRemaining * 3 + 3000);
                break;

            case EVENT_EXIT_STATE:
                if (LOG.isDebugEnabled())
                    LOG.debug("mBluetoothGatt.writeCharacteristic() finished.");

                // Leaving the state empties both slots, including a queued write that was never
                // promoted.
                nextData = null;
                pendingData = null;
                stopTick3();
                break;

            case EVENT_TICK3:
                finishWrite(false);
                return 1;

            default:
                break;
        }

        return 0;
    }

    protected int onEnableNotifications(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE:
                // If no profile was set, the software revision cached by STATE_READ_SOFTWARE is
                // parsed now, before hasRequiredCharacteristics, which reads profile.serial.
                if (profile == null) {
                    setProfile(readStringCharacteristic(gatt, "180A", "2A28"));
                }

                // Without both a write and a notify characteristic the connection is given up
                // through STATE_IDLE, whose entry closes the GATT.
                if (!hasRequiredCharacteristics(gatt.getServices())) {
                    changeState(STATE_IDLE);
                    return 1;
                }

                gatt.setCharacteristicNotification(notifyCharacteristic, true);

                // Orders the notify characteristic's descriptors with 0x2902 first, followed by
                // every other descriptor in its original order; each one receives
                // ENABLE_NOTIFICATION_VALUE in turn.
                List noConfigDescriptors = new ArrayList(); // 不带uuid 0x2902的描述符
                descriptors = new ArrayList();
                List hasConfigDescriptors = notifyCharacteristic.getDescriptors();
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(descriptorUuid);
                if (descriptor != null) {
                    descriptors.add(descriptor);
                    noConfigDescriptors.addAll(hasConfigDescriptors);
                    noConfigDescriptors.remove(descriptor);
                } else {
                    noConfigDescriptors.addAll(hasConfigDescriptors);
                }
                descriptors.addAll(noConfigDescriptors);

                // tick0 is a 3 s stall limit that is restarted after each accepted descriptor
                // write; tick1 at 10 ms starts the first write.
                startTick0(3000);
                startTick1(10);
                break;

            case EVENT_TICK1:
            case EVENT_DESCRIPTOR_WRITE:
                // One descriptor per step: the head is removed before it is tried, so one whose
                // setValue or writeDescriptor fails is skipped and the next is tried 10 ms later.
                // The status of EVENT_DESCRIPTOR_WRITE is not checked. Once the list is empty,
                // isWriteReady decides between MTU negotiation and going straight to
                // STATE_READY_IDLE.
                if (descriptors != null && !descriptors.isEmpty()) {
                    BluetoothGattDescriptor nextDescriptor = (BluetoothGattDescriptor) descriptors.get(0);
                    descriptors.remove(0);

                    try {
                        if (nextDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            if (gatt.writeDescriptor(nextDescriptor)) {
                                startTick0(3000);
                                return 1;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    startTick1(10);
                } else {
                    changeState(isWriteReady() ? STATE_REQUEST_MTU : STATE_READY_IDLE);
                }
                return 1;

            case EVENT_EXIT_STATE:
                descriptors = null;
                stopTick0();
                stopTick1();
                break;

            // No descriptor write completed within 3 s of the last one started, so the connection
            // is dropped.
            case EVENT_TICK0:
                changeState(STATE_IDLE);
                return 1;

            default:
                break;
        }

        return 0;
    }

    protected int onChannelOpened(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE:
                // Entering STATE_OPENED creates the parser that isOpen tests and reports
                // Connected. Leaving the state nulls the parser, after which write() and
                // setRssiMonitoring refuse.
                synchronized (this) {
                    channel = new com.syrovia.data.DataParser() {
                        @Override
                        protected void onMessage(String message) {
                            BleDataChannel.this.onMessageReceived(message);
                        }

                        @Override
                        protected void onPackage(com.syrovia.data.DataPackage cmd) {
                            BleDataChannel.this.onPackageReceived(cmd);
                        }
                    };
                    if (dataHandler != null)
                        channel.setHandler(dataHandler);
                }

                onStateChanged(IDzPrinter.PrinterState.Connected);
                break;

            case EVENT_DATA_RECEIVED:
                // The cast relies on onCharacteristicChanged posting the notification bytes as the
                // event object.
                channel.parse((byte[]) object);
                return 1;

            case EVENT_EXIT_STATE:
                synchronized (this) {
                    channel = null;
                }
                break;
        }

        return 0;
    }

    /**
     * Reports Connecting on entry and allows the state 10 s before falling back to STATE_IDLE. It
     * uses tick3, apart from the tick0 timers of the connect-phase states whose values start with
     * its prefix.
     */
    protected int onConnecting(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE:
                onStateChanged(IDzPrinter.PrinterState.Connecting);
                startTick3(10000);
                break;

            case EVENT_EXIT_STATE:
                stopTick3();
                break;

            case EVENT_TICK3:
                changeState(STATE_IDLE);
                return 1;

            default:
                break;
        }

        return 0;
    }

    protected int onIdle(int state, final int event, final int status, Object object) {
        // Every entry releases the GATT. close() also posts a change to STATE_IDLE, and if that
        // re-enters this state, gatt is already null and the second close() returns at once.
        if (event == EVENT_ENTER_STATE)
            close();
        return 0;
    }

    /**
     * 选择 MTU 协商表
     * @return 开始尝试的索引
     */
    protected int chooseStepTable() {
        // A profile with delayMs above 0 takes priority over every other rule: the first step
        // requests delayMs + 3, with profile.copies as the packet delay, then falls back to 183,
        // 63 and 23 with no delay.
        if (profile != null && profile.delayMs > 0){
            steps = new int[] { profile.delayMs + 3, 183, 63, 23 };
            repeats = new int[] { profile.copies, 0, 0, 0 };
            return 0;
        }

        steps = defaultSteps;
        repeats = defaultRepeats;

        // On one manufacturer, matched loosely against Build.MANUFACTURER, negotiation starts at
        // index 3 of the default table, that is 63, skipping 183, 153 and 123.
        String manufacturer = Build.MANUFACTURER;
        if (StringUtils.equalsLoose(manufacturer, "LeMobile")) {
            return 3;
        }

        // The model number cached by STATE_READ_MODEL picks the table; with none cached, the
        // default table is used from index 0.
        String productName = readStringCharacteristic(gatt, "180A", "2A24"); // 设备型号
        if (StringUtils.isEmpty(productName)) {
            return 0;
        }

        // 厂商-产品
        int index = productName.lastIndexOf('-');
        // Only the part after the last '-' is matched, e.g. "X-DF5" becomes "DF5"; a name without
        // '-' is used whole.
        if (index >= 0) {
            productName = productName.substring(index + 1);
        }

        if ("MT_DF1".equalsIgnoreCase(productName)) {
            steps = new int[] { 123, 63, 23 };
            repeats = new int[] { 10, 7, 4 };
            return 0;
        }

        if (StringUtils.startsWithIgnoreCase(productName, "DF")) {
            // The digits after "DF" are read as a bit set, and text that fails to parse gives 0,
            // which matches no branch and keeps the default table. The branches are tried in
            // order: 5 and 7 pass (flag & 0x5) == 0x5 and get the 503 table; 4 and 6 get 243; 2
            // and 3 get 123; 1 gets 183.
            int flag = IntValue.parseIntOrDefault(productName.substring(2), 0);
            if ((flag & 0x5) == 0x5) {          // 支持 MTU 512
                steps = new int[] { 503, 243, 183, 63, 23 };
                repeats = new int[] { 0, 0, 0, 0, 0 };
            }

            else if ((flag & 0x4) != 0) {     // 支持 MTU 244
                steps = new int[] { 243, 63, 23 };
                repeats = new int[] { 1, 0, 0 };
            }

            else if ((flag & 0x2) != 0) {     // 支持 MTU 123
                steps = new int[] { 123, 63, 23 };
                repeats = new int[] { 6, 4, 0 };
            }

            else if ((flag & 0x1) != 0) {     // 支持 MTU 183
                steps = new int[] { 183, 63, 23 };
                repeats = new int[] { 10, 7, 4 };
            }
        }

        return 0;
    }


    /**
     * 分包发送数据
     */
    protected int onWriteChunk(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE:
                // Sending runs from the tick0 case. That holds both on first entry and each time
                // STATE_WRITE_WAIT sends the machine back here after its delay.
                startTick0(0); // 先触发一次
                break;

            case EVENT_TICK0:
                // 发完了
                if (writeRemaining <= 0) {
                    // finishWrite(true) clears pendingData and posts the callback for the finished
                    // buffer. A queued write then becomes the pending one and is started by the
                    // immediate tick0 without leaving this state.
                    synchronized (this) {
                        finishWrite(true);

                        if (nextData != null) {
                            pendingData = nextData;
                            writeOffset = nextOffset;
                            writeRemaining = nextLength;
                            withResponse = nextWithResponse;
                            nextData = null;

                            if (LOG.isInfoEnabled())
                                LOG.info("DataChannelBLE.write(" + writeRemaining + ") for pending data");
                            startTick0(0);
                            return 1;
                        }

                        changeState(STATE_READY_IDLE);
                    }
                    return 1;
                }

                // 发包
                try {
                    // Packet size is the negotiated packetSize, but writes with response are
                    // capped at 20 bytes: with packetSize 180 and 500 bytes left, a write without
                    // response sends 180, 180 and 140, and one with response sends 25 packets of
                    // 20.
                    int cnt = Math.min(writeRemaining, packetSize);
                    if (withResponse && cnt > 20) {
                        cnt = 20;
                    }

                    byte[] buffer = DzArrays.copyOfRange(pendingData, writeOffset, writeOffset + cnt);

                    if (LOG.isDebugEnabled())
                        LOG.debug("mBluetoothGatt.writeCharacteristic() count = " + cnt);

                    writeCharacteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    // The offset only advances once writeCharacteristic accepts the packet; a
                    // false return or an exception fails the whole write through
                    // finishWrite(false).
                    if (writeCharacteristic.setValue(buffer)) {
                        if (gatt.writeCharacteristic(writeCharacteristic)) {
                            writeOffset += cnt;
                            writeRemaining -= cnt;
                            changeState(STATE_WRITE_WAIT);
                            return 1;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                finishWrite(false);
                return 1;

            case EVENT_EXIT_STATE:
                stopTick0();
                break;

            default:
                break;
        }

        return 0;
    }

    protected int onWriteTimeout(int state, final int event, final int status, Object object) {
        switch (event) {
            // tick0 starts as a fallback of packetSize * 3 + 2000 ms, which is 2540 ms for
            // 180-byte packets, and a successful write callback restarts it as the gap between
            // packets. Either way, its expiry returns to STATE_WRITE_CHUNK for the next packet.
            case EVENT_ENTER_STATE:
                startTick0(packetSize * 3 + 2000);
                break;

            case EVENT_TICK0:
                changeState(STATE_WRITE_CHUNK);
                return 1;

            case EVENT_EXIT_STATE:
                stopTick0();
                break;

            case EVENT_CHARACTERISTIC_WRITE:
                // Only a success is acted on here, and the event still returns 0. With response
                // the gap is at least 5 ms: a writeDelay of 0 from a DF5 table gives 5 ms with
                // response and 0 ms without.
                if (pendingData != null && status == 0) {
                    if (withResponse) {
                        // 带响应的写：至少间隔 5ms
                        startTick0(Math.max(5, writeDelay));
                    } else {
                        // 不带响应的写
                        startTick0(writeDelay);
                    }
                }
                break;
        }

        return 0;
    }

    /**
     * Waits up to 10 s for the link, with the new connection state as status. On STATE_CONNECTED
     * it asks for high connection priority, ignoring a failure, then starts service discovery; if
     * discovery cannot start, the machine falls back to STATE_IDLE.
     */
    protected int onConnected(int state, final int event, final int status, Object object) {
        switch (event) {
            case EVENT_ENTER_STATE:
                startTick0(10000);
                break;

            case EVENT_TICK0:
                changeState(STATE_IDLE);
                return 1;

            case EVENT_EXIT_STATE:
                stopTick0();
                break;

            case EVENT_CONNECTION_STATE:
                if (status == BluetoothGatt.STATE_CONNECTED) {
                    try {
                        // 请求高优先级连接
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    try {
                        if (gatt.discoverServices()) {
                            changeState(STATE_DISCOVER_SERVICES);
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    changeState(STATE_IDLE);
                }
                return 1;
        }

        return 0;
    }

    protected int onServicesDiscovered2(int state, final int event, final int status, Object object) {
        switch (event) {
            // Reports Connected2 on entry and allows 10 s for discovery; a non-zero status or the
            // timeout ends in STATE_IDLE, and success moves on to reading the model number.
            case EVENT_ENTER_STATE:
                onStateChanged(IDzPrinter.PrinterState.Connected2);
                startTick0(10000);
                break;

            case EVENT_SERVICES_DISCOVERED:
                if (status == 0)
                    changeState(STATE_READ_MODEL);
                else
                    changeState(STATE_IDLE);
                return 1;

            case EVENT_EXIT_STATE:
                stopTick0();
                break;

            case EVENT_TICK0:
                changeState(STATE_IDLE);
                return 1;

            default:
                break;
        }

        return 0;
    }

    /**
     * 周期读取信号强度
     */
    protected int onReadRssi(int state, final int event, final int status, Object object) {
        switch (event) {
            // The first read comes 10 ms after entry and the next one 300 ms after each result, or
            // 3 s after a read that could not be started. Only negative readings reach
            // onRssiChanged. A monitor event with status 0 returns to STATE_READY_IDLE, and status
            // 1 leaves polling running.
            case EVENT_ENTER_STATE:
                startTick0(10);
                break;

            case EVENT_READ_RSSI:
                if (status == BluetoothGatt.GATT_SUCCESS && object instanceof Integer) {
                    int rssi = (Integer) object;
                    if (rssi < 0) {
                        onRssiChanged(rssi);
                    }
                }

                startTick0(300);
                return 1;

            case EVENT_TICK0:
                try {
                    if (gatt.readRemoteRssi()) {
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                startTick0(3000);
                return 1;

            case EVENT_EXIT_STATE:
                stopTick0();
                break;

            case EVENT_RSSI_MONITOR:
                if (status == 0)
                    changeState(STATE_READY_IDLE);
                break;
        }

        return 0;
    }

    protected boolean isWriteReady() {
        // With this body, notification setup is always followed by MTU negotiation; a false result
        // would go straight to STATE_READY_IDLE with 20-byte packets.
        return true;
    }

    /**
     * 结束一次写的过程，内部判断写入成功 or 失败
     */
    protected synchronized void finishWrite(final boolean success) {
        // pendingData is cleared under the same lock write() uses to pick a slot, and the buffer
        // is captured first so the posted onWriteFinished reports the data being sent. Only a
        // failure changes state here, to STATE_READY_IDLE; on success onWriteChunk decides whether
        // a queued write follows.
        final byte[] data = pendingData;
        pendingData = null;

        if (success) {
            LOG.info("DataChannelBLE.writeFinished() success.");
        } else {
            LOG.warn("DataChannelBLE.writeFinished() failed.");
        }

        postRunnable(new Runnable() {
            @Override
            public void run() {
                onWriteFinished(data, success);
            }
        });

        if (!success) {
            changeState(STATE_READY_IDLE);
        }
    }

    @Override
    public void close() {
        // With no gatt there is nothing to release, so a second call does nothing.
        BluetoothGatt closing = gatt;
        if (closing == null) {
            return;
        }

        // Fields are cleared under the lock before the GATT is closed, so from here isCurrentGatt
        // rejects callbacks from the closing gatt; the move to STATE_IDLE is posted, not made
        // directly.
        synchronized (this) {
            device = null;
            gatt = null;
            service = null;
            writeCharacteristic = null;
            notifyCharacteristic = null;
        }

        try {
            closing.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        postRunnable(new Runnable() {
            @Override
            public void run() {
                changeState(STATE_IDLE);
            }
        });
    }

    // region 应用状态处理

    protected void collectCharacteristics(BluetoothGattService service, List characteristics) {
        // Keeps the first match for each role and never overwrites a field that is already set.
        // Any characteristic with write or write-without-response may become the writer, but
        // inside service FFE0 only FFE1 may. Notify needs the NOTIFY property without INDICATE, so
        // a characteristic offering both is passed over.
        Iterator it = characteristics.iterator();
        while (it.hasNext()) {
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
            if (writeCharacteristic == null && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0 || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)) {
                if ("FFE0".equalsIgnoreCase(toShortUuid(service.getUuid().toString()))) {
                    if ("FFE1".equalsIgnoreCase(toShortUuid(characteristic.getUuid().toString()))) {
                        writeCharacteristic = characteristic;
                    }
                }

                else {
                    writeCharacteristic = characteristic;
                }
            }

            if (notifyCharacteristic == null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0 && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                notifyCharacteristic = characteristic;
            }
        }
    }

    /**
     * 返回需要处理的特征值，过滤不需要的。如果该服务没有任何可用的特征值，返回 null
     */
    protected List getUsableCharacteristics(BluetoothGattService service) {
        // Short UUIDs are compared as text, which for four upper-case hex digits matches numeric
        // order because digits sort before A to F. "180A" and "1801" fall in 1800 to 2AFF and are
        // skipped, while "FFE0" is kept. FFC0 and one private 128-bit service are skipped too.
        String uuid = toShortUuid(service.getUuid().toString());
        if (uuid.length() <= 4) {
            // 128位UUID的短格式（0x1800~0x2AFF），以及一些特殊UUID
            if (uuid.compareTo("1800") >= 0 && uuid.compareTo("2AFF") <= 0) {
                return null;
            }

            if ("FFC0".equals(uuid)) {
                return null;
            }
        } else {
            // 私有的128位UUID
            if ("E7810A71-73AE-499D-8C15-FAA9AEF0C3F2".equalsIgnoreCase(uuid)) {
                return null;
            }
        }

        List characteristics = service.getCharacteristics();
        // A null or empty characteristic list also gives null, so the caller skips the service.
        return characteristics != null && characteristics.size() <= 0 ? null : characteristics;
    }

    public boolean setProfile(String profile) {
        // A null parse result also replaces any earlier profile.
        this.profile = BytesUtil.FactoryInfo.fromString(profile);
        return this.profile != null;
    }

    /**
     * 是否有了可用的读写特征值
     */
    protected boolean hasRequiredCharacteristics(List services) {
        // Returns false for no services or no gatt, and true only once both the write and the
        // notify characteristic are set.
        if (services == null || services.size() <= 0) {
            return false;
        }

        // 爬取服务与其中的特征
        if (gatt == null) {
            return false;
        }

        // A profile serial gets first pick: the first service whose UUID text starts with it,
        // ignoring case, has all its characteristics collected without the usable-service filter;
        // the general scan then fills whatever is still missing and stops once both are found.
        if (profile != null && !StringUtils.isEmpty(profile.serial)) {
            Iterator it = services.iterator();
            while (it.hasNext()) {
                BluetoothGattService service = (BluetoothGattService) it.next();
                if (StringUtils.startsWithIgnoreCase(service.getUuid().toString(), profile.serial)) {
                    List characteristics = service.getCharacteristics();
                    collectCharacteristics(service, characteristics);
                    break;
                }
            }
        }

        Iterator it = services.iterator();
        while (it.hasNext()) {
            BluetoothGattService service = (BluetoothGattService) it.next();
            if (writeCharacteristic != null && notifyCharacteristic != null) {
                break;
            }

            List characteristics = getUsableCharacteristics(service);
            if (characteristics == null) {
                continue;
            }

            collectCharacteristics(service, characteristics);
        }

        return writeCharacteristic != null && notifyCharacteristic != null;
    }

    protected boolean isCurrentGatt(BluetoothGatt gatt) {
        // Compared under the lock because gatt is written by connectDevice's posted runnable and
        // by close(), while GATT callbacks call this from their own thread.
        synchronized (this) {
            return gatt == this.gatt;
        }
    }

    protected void onDisconnected(boolean force) {
        // Reports Disconnected whatever force says; force is true when the connection callback
        // carried a non-zero status.
        onStateChanged(IDzPrinter.PrinterState.Disconnected);
    }
    // endregion

    // region 常用事件

    /**
     * 连接设备
     */
    public boolean connectDevice(final BluetoothDevice device) {
        // Returns true as soon as connectGatt gives a gatt, before any link exists, and progress
        // is then reported through onStateChanged. Returns false for a null device, when
        // DzApplication.canUseBluetooth() is false, when connectGatt returns null or when a step
        // throws.
        if (device == null)
            return false;

        if (!DzApplication.canUseBluetooth())
            return false;

        try {
            // createHandler runs before the first state change, and close() drops any previous
            // connection first.
            createHandler();
            close();
            changeState(STATE_GATT_CONNECTING);
            // Uses LE transport without auto-connect; from API 26 the PHY mask 1 (LE 1M) is passed
            // as well.
            BluetoothGatt connecting = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? device.connectGatt(context, false, new BleGattCallback(), BluetoothDevice.TRANSPORT_LE, 1) : device.connectGatt(context, false, new BleGattCallback(), BluetoothDevice.TRANSPORT_LE);
            if (connecting == null) {
                changeState(STATE_IDLE);
                return false;
            }

            // gatt is only set when this runnable runs, so until then isCurrentGatt rejects
            // callbacks from the new connection. The 23/20/5 defaults undo the last connection's
            // negotiation. Changing to STATE_GATT_CONNECTING again puts the machine back there if
            // the STATE_IDLE change posted by close() ran in between.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    synchronized (BleDataChannel.this) {
                        BleDataChannel.this.device = device;
                        gatt = connecting;
                        mtu = 23;
                        packetSize = 20;
                        writeDelay = 5;
                    }
                    changeState(STATE_GATT_CONNECTING);
                }
            });

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean connectAddress(String address) {
        if (StringUtils.isEmpty(address))
            return false;

        // getRemoteDevice throws IllegalArgumentException for a malformed address, and the
        // exception reaches the caller.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return connectDevice(device);
    }

    /** 连接是否可用 */
    public boolean isOpen() {
        synchronized (this) {
            return channel != null;
        }
    }

    @Override
    public boolean write(byte[] buffer, int offset, int length, boolean withResponse) {
        // The buffer is kept by reference, not copied, so its bytes must stay unchanged until
        // onWriteFinished reports it; packets are copied from it only as they are sent.
        if (buffer == null || offset < 0 || length <= 0)
            return false;

        if (offset + length > buffer.length)
            return false;

        if (!isOpen())
            return false;

        // At most one write is in flight and one more can wait. A third write is refused while
        // both slots are full. The slots are taken under the lock that finishWrite and
        // onWriteChunk hold while a write ends and the waiting one is promoted or dropped, so a
        // write is never queued after that decision.
        synchronized (this) {
            if (pendingData != null) {
                if (nextData != null) {
                    return false;
                }

                nextData = buffer;
                nextOffset = offset;
                nextLength = length;
                nextWithResponse = withResponse;

                if (LOG.isInfoEnabled())
                    LOG.info("DataChannelBLE.write(" + length + ") is pending successfully");

                return true;
            }

            pendingData = buffer;
            writeOffset = offset;
            writeRemaining = length;
            this.withResponse = withResponse;
        }
        // Only onWriteRequested consumes EVENT_WRITE_REQUEST, so outside STATE_READY the slot is
        // given back and the write is refused.
        if (treatEvent(EVENT_WRITE_REQUEST) == 0) {
            pendingData = null;
            return false;
        }

        if (LOG.isInfoEnabled())
            LOG.info("DataChannelBLE.write(" + length + ") is submitted successfully");

        return true;
    }

    /** 开启或停止周期读取信号强度 */
    @Override
    public boolean setRssiMonitoring(boolean enable) {
        if (!isOpen())
            return false;

        // Returns true only when a handler consumes EVENT_RSSI_MONITOR; onWriteRequested does for
        // both values.
        if (treatEvent(EVENT_RSSI_MONITOR, enable ? 1 : 0) != 0)
            return true;

        return false;
    }

    @Override
    public String getAddress() {
        synchronized (this) {
            return BluetoothUtils.getAddress(device);
        }
    }

    @Override
    public DataChannel.ASYNC.WriteChannelStatus getWriteStatus() {
        // Empty means no write in flight; Pending means one in flight; Full means a second one is
        // waiting and write() would refuse a third.
        if (pendingData == null) {
            return DataChannel.ASYNC.WriteChannelStatus.Empty;
        }

        return nextData == null ? DataChannel.ASYNC.WriteChannelStatus.Pending : DataChannel.ASYNC.WriteChannelStatus.Full;
    }

    @Override
    public boolean isAttributeFlagSet(ExtendedPrinter.PrinterParam status) {
        // Tests bit 0 of the printer's attribute flags.
        return (status.attributeFlags & 1) != 0;
    }

    @Override
    public boolean isLegacyFirmware(ExtendedPrinter.PrinterParam status) {
        // Firmware counts as legacy when its software version orders before the fixed version
        // string under StringUtils.compareVersions.
        return StringUtils.compareVersions(status.softwareVersion, "20230704") < 0;
    }
    // endregion

    @Override
    public int stateEvent(int state, int event, int status, Object object) {
        // Dispatches by exact state value to one handler; any unlisted state, STATE_READY_IDLE
        // included, returns 0 for every event here.
        switch (state) {
            case STATE_IDLE:
                return onIdle(state, event, status, object);

            case STATE_CONNECTING:
                return onConnecting(state, event, status, object);

            case STATE_GATT_CONNECTING:
                return onConnected(state, event, status, object);

            case STATE_DISCOVER_SERVICES:
                return onServicesDiscovered2(state, event, status, object);

            case STATE_READ_MODEL:
                return onReadModelNumber(state, event, status, object);

            case STATE_READ_SOFTWARE:
                return onReadSoftwareVersion(state, event, status, object);

            case STATE_ENABLE_NOTIFY:
                return onEnableNotifications(state, event, status, object);

            case STATE_REQUEST_MTU:
                return onRequestMtu(state, event, status, object);

            case STATE_OPENED:
                return onChannelOpened(state, event, status, object);

            case STATE_READY:
                return onWriteRequested(state, event, status, object);

            case STATE_READ_RSSI:
                return onReadRssi(state, event, status, object);

            case STATE_WRITING:
                return onWriteCharacteristic(state, event, status, object);

            case STATE_WRITE_CHUNK:
                return onWriteChunk(state, event, status, object);

            case STATE_WRITE_WAIT:
                return onWriteTimeout(state, event, status, object);

            default:
                return 0;
        }
    }
}
