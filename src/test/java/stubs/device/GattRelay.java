// The device side of a Bluetooth LE link, shared by the device stand-ins (the fitness machines and the
// wristband): accepts the phone's GATT connection through Robolectric's Bluetooth shadows, serves the
// device's service, sits between the phone's GATT client and the app to tell the device what the app
// writes and whether it listens, and hands each frame the device sends to the app once, in the form
// Android calls (the newer onCharacteristicChanged, whose default hands on to the older one).
package stubs.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;

public class GattRelay extends BluetoothGattCallback {
    /** What the device hears of the app. */
    public interface Device {
        void written(BluetoothGattCharacteristic c, byte[] value);

        void listening(BluetoothGattCharacteristic c, boolean on);
    }

    private final BluetoothGatt gatt;
    private final BluetoothGattCallback app;
    private final Device device;

    private GattRelay(BluetoothGatt gatt, BluetoothGattCallback app, Device device) {
        this.gatt = gatt;
        this.app = app;
        this.device = device;
    }

    /** Takes the connection the app opened, serving service; the link comes up on the main looper. */
    public static GattRelay accept(BluetoothGatt gatt, BluetoothGattService service, Device device) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadow.allowCharacteristicNotification(c);
        }
        GattRelay relay = new GattRelay(gatt, shadow.getGattCallback(), device);
        shadow.setGattCallback(relay);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
        return relay;
    }

    public boolean connected() {
        return ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    /** Notifies value on c. */
    public void send(BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c, value);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        device.listening(d.getCharacteristic(), !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
        app.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        device.written(c, c.getValue().clone());
        app.onCharacteristicWrite(g, c, status);
    }
}
