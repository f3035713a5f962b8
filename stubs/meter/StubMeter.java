// Stand-in for a prepaid meter (water, electricity, gas) that the app reads and recharges over Bluetooth LE,
// for the tests. It works through Robolectric's Bluetooth shadows: while in reach it answers every running
// LE scan with its name, takes the GATT connection, offers its services, answers reads, takes writes and
// notifies its status. It holds the meter's state and computes every value it sends from that state; the
// commands written to it (recharge codes, valve) change the state.
//
// API (in a Robolectric test, before or after the app starts; the phone needs BLE:
//      shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)):
//   StubMeter meter = new StubMeter("2025000000000001");  // number; also the advertised name, which the app
//                                                         // takes from d_UUID (= d_Num in the server seed)
//   meter.balance, usage, price, totalFee, ladder (yuan / units), battery (percent), valveOpen, errorCode
//   (the status bits), password (16 chars, "NO_USER000000000" = free), version: the state; set freely.
//   usageScale: 10000 (the app reads usage and ladder as x100 for types with 大 and 蓝牙纯水表: set 100).
//   meter.packets = false;   // (before the app connects) the older per-characteristic protocol, not the packets
//   meter.inReach();         // advertises (every 100 ms of main-looper time) while the app scans; outOfReach()
//   meter.statusPacket()     // the status packet as the meter would notify it now
//   meter.commands           // every command the meter applied, as "head:content", e.g. "CZ:0000000000000005,50.00"
//   StubMeter.KEY            // the packet key, the one the app signs with (MyDeviceFragment.PACKET_KEY)
//
// Packets (packets = true): service 6e400001 with RX 6e400002 (write) and TX 6e400003 (notify). The app writes
// up to 3 frames "[{HD:h}{CT:c}...]" + 16 hex of md5(frame + KEY); commands wait as pending until the frame
// ending "{HD:END}{CT:1}]"; then, when every frame checked, the meter applies them and notifies its status
// "[HEAD01&BF:..&BV:..&CP:..&EC:..&LM:..&TM:..&TF:..&VLVS:..&PW:..&VR:..&SIGN:" + 8 hex of md5(text + KEY).
// A frame that fails the check drops the pending commands and nothing is notified.
// Older protocol (packets = false): one service; the time is written on bcb4aaa6, each command on the
// characteristic of its channel (CZ bcb4aaaa, valve bcb4aaa5, price1..4 bcb4aaa7/a8/ab/ac, param bcb4aaa9)
// and applied at once; the app then reads 0000aaa0 battery %, aaa2 balance x10000, aaa3 usage x usageScale,
// aaa4 total fee x10000, aaa5 status bits, aaa7 price x10000, bcb4aaa5 "<valve>,<password>", and aaa6 ladder
// x usageScale last.
// Commands: CZ "<serial>,<amount>" adds the amount, once per serial (a used code is ignored); valve "0,..."
// closes, "1,..." opens, "3,<user16>" sets the password; price1..4 and param are only recorded.
package stubs.meter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

public final class StubMeter {
    public static final String KEY = "PACKET_KEY_PLACEHOLDER";
    static final String BASE = "-0000-1000-8000-00805f9b34fb", VENDOR = "-e37c-1dd3-8080-d4d59382baf8";
    static final Pattern ENTRY = Pattern.compile("\\{HD:([^}]*)\\}\\{CT:([^}]*)\\}");
    static int meters;

    public final String number;
    public final String address;
    public double balance = 35.5, usage = 128.4, price = 3.5, totalFee = 200, ladder = 12;
    public int battery = 85, errorCode = 0, usageScale = 10000;
    public boolean valveOpen = true, packets = true;
    public String password = "NO_USER000000000", version = "1.0.0";
    public final List<String> commands = new ArrayList<String>();

    final Set<String> serials = new HashSet<String>();
    final List<String[]> pending = new ArrayList<String[]>();
    final Map<String, BluetoothGattCharacteristic> chars = new HashMap<String, BluetoothGattCharacteristic>();
    final Handler main = new Handler(Looper.getMainLooper());
    final BluetoothDevice device;
    boolean inReach;

    public StubMeter(String number) {
        this.number = number;
        this.address = String.format(Locale.ROOT, "AA:BB:CC:DD:EE:%02X", ++meters % 256);
        this.device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(number);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    public void inReach() {
        if (!inReach) {
            inReach = true;
            main.post(this::advertise);
        }
    }

    public void outOfReach() {
        inReach = false;
    }

    /** The status packet the meter notifies (packets = true). */
    public String statusPacket() {
        String body = "[HEAD01&BF:" + raw(balance, 10000) + "&BV:" + battery + "&CP:" + raw(price, 10000) + "&EC:" + errorCode
                + "&LM:" + raw(ladder, usageScale) + "&TM:" + raw(usage, usageScale) + "&TF:" + raw(totalFee, 10000)
                + "&VLVS:" + (valveOpen ? 1 : 0) + "&PW:" + password + "&VR:" + version;
        return body + "&SIGN:" + md5(body + KEY).substring(0, 8);
    }

    /** A frame as the app signs it: text + the first 16 hex characters of md5(text + KEY). */
    static String sign(String frame) {
        return frame + md5(frame + KEY).substring(0, 16);
    }

    static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    void advertise() {
        if (!inReach) {
            return;
        }
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter()).getLeScanCallbacks())) {
            // Every scan gets a fixed RSSI of -60 and an empty scan record. A real LE advertiser
            // sends its advertising data in that record.
            scan.onLeScan(device, -60, new byte[0]);
        }
        main.postDelayed(this::advertise, 100);
    }

    /** connectGatt: offer the services, see every write before the app does, connect once connectGatt returned. */
    void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        chars.clear();
        if (packets) {
            BluetoothGattService uart = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), 0);
            add(uart, "6e400002-b5a3-f393-e0a9-e50e24dcca9e", BluetoothGattCharacteristic.PROPERTY_WRITE);
            BluetoothGattCharacteristic tx = add(uart, "6e400003-b5a3-f393-e0a9-e50e24dcca9e", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902" + BASE), BluetoothGattDescriptor.PERMISSION_WRITE));
            shadow.allowCharacteristicNotification(tx);
            shadow.addDiscoverableService(uart);
        } else {
            // one service, so the app reads in this order, 0000aaa6 ("read finished") last
            BluetoothGattService meter = new BluetoothGattService(UUID.fromString("0000aaa1" + BASE), 0);
            int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
            for (String v : "bcb4aaa5 bcb4aaa6 bcb4aaa7 bcb4aaa8 bcb4aaab bcb4aaac bcb4aaa9 bcb4aaaa".split(" ")) {
                add(meter, v + VENDOR, v.equals("bcb4aaa5") ? rw : BluetoothGattCharacteristic.PROPERTY_WRITE);
            }
            for (String v : "0000aaa0 0000aaa2 0000aaa3 0000aaa4 0000aaa5 0000aaa7 0000aaa6".split(" ")) {
                add(meter, v + BASE, BluetoothGattCharacteristic.PROPERTY_READ);
            }
            values();
            shadow.addDiscoverableService(meter);
        }
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(this, app));
        main.post(() -> {
            if (inReach) {
                shadowOf(gatt).notifyConnection(address);
            }
        });
    }

    BluetoothGattCharacteristic add(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        service.addCharacteristic(c);
        chars.put(uuid.substring(0, 8), c);
        return c;
    }

    /** Sets the readable values of the older protocol from the state. */
    void values() {
        String[][] v = { { "0000aaa0", "" + battery }, { "0000aaa2", raw(balance, 10000) }, { "0000aaa3", raw(usage, usageScale) },
                { "0000aaa4", raw(totalFee, 10000) }, { "0000aaa5", "" + errorCode }, { "0000aaa6", raw(ladder, usageScale) },
                { "0000aaa7", raw(price, 10000) }, { "bcb4aaa5", (valveOpen ? 1 : 0) + "," + password } };
        for (String[] x : v) {
            chars.get(x[0]).setValue(x[1]);
        }
    }

    /** A write reached the meter (on the app's writing thread). */
    void written(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        String id = c.getUuid().toString().substring(0, 8), text = new String(c.getValue(), StandardCharsets.UTF_8);
        if (id.equals("6e400002")) {
            frame(gatt, text);
            return;
        }
        String head = Map.of("bcb4aaaa", "CZ", "bcb4aaa5", "valve", "bcb4aaa7", "price1", "bcb4aaa8", "price2",
                "bcb4aaab", "price3", "bcb4aaac", "price4", "bcb4aaa9", "param").get(id);
        if (head != null) {
            apply(head, text);
            values();
        }
    }

    void frame(BluetoothGatt gatt, String text) {
        String body = text.length() > 16 ? text.substring(0, text.length() - 16) : "";
        if (!body.startsWith("[") || !sign(body).equals(text)) {
            pending.clear();
            return;
        }
        Matcher m = ENTRY.matcher(body);
        while (m.find()) {
            pending.add(new String[] { m.group(1), m.group(2) });
        }
        if (body.endsWith("{HD:END}{CT:1}]")) {
            for (String[] e : pending) {
                if (!e[0].equals("Time") && !e[0].equals("END")) {
                    apply(e[0], e[1]);
                }
            }
            pending.clear();
            BluetoothGattCharacteristic tx = chars.get("6e400003");
            // The status goes out even when the app never wrote the 2902 descriptor. Over BLE, a
            // notification reaches only a client that enabled it there.
            main.post(() -> {
                tx.setValue(statusPacket());
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
            });
        }
    }

    void apply(String head, String content) {
        String[] p = content.split(",", 2);
        if (head.equals("CZ") && p.length == 2) {
            if (!serials.add(p[0])) {
                return;
            }
            balance = Math.round((balance + Double.parseDouble(p[1])) * 100) / 100.0;
        } else if (head.equals("valve") && p[0].equals("3") && p.length == 2) {
            password = p[1];
        } else if (head.equals("valve")) {
            valveOpen = !p[0].equals("0");
        }
        commands.add(head + ":" + content);
    }

    static String raw(double value, int scale) {
        return Long.toString(Math.round(value * scale));
    }

    static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format(Locale.ROOT, "%02x", b));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's GATT callback with the meter in front of it: the meter sees each write first. */
    static final class Link extends BluetoothGattCallback {
        final StubMeter meter;
        final BluetoothGattCallback app;

        Link(StubMeter meter, BluetoothGattCallback app) {
            this.meter = meter;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(gatt, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            meter.written(gatt, c);
            app.onCharacteristicWrite(gatt, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(gatt, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(gatt, d, status);
        }
    }
}
