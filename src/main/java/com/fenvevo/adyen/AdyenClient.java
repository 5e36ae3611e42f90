package com.fenvevo.adyen;

import android.content.Context;

import java.util.List;

/**
 * Calls follow a fixed order. Take an address from getPairedDevices(), pass it to
 * setDefaultDevice() and wait for onComplete(), then call prepareDevice(). Only after
 * isDevicePrepared() reports true for that address should createPaymentTask() be called. Every
 * address argument is expected to match one returned by getPairedDevices(). The default device
 * stays fixed until clearPairedMiuraDevices() is called. logout() releases what preparation set
 * up, so it belongs after preparation and before the application ends.
 */
public interface AdyenClient {

    /**
     * Returns a list of devices that once paired, can be prepared to
     * accept payments. A paired device is one that appears in device selection
     * settings of the SDK.
     *
     * @return a list of paired devices.
     */
    List<MiuraTerminal> getPairedDevices();

    /**
     * Returns the address for the default device. It returns null if no default device has
     * been set.
     *
     * @return the address of the default device, if any.
     */
    String getAddressDefaultDevice();

    /**
     * Sets the default device. Must be called before trying to prepare any device so that all devices
     * try to prepare themselves connecting to the default one. Once a default device has been selected
     * it cannot be changed unless clearPairedMiuraDevices() is called. When the default device is communication
     * with another device, it must be in sleep mode.
     */
    void setDefaultDevice(String address, DefaultDeviceSelectionListener listener);

    /**
     * Callback interface to get the result of the default device selection attempt. If the device exists
     * and has been paired, the selection will be done. Only one default device can be selected with the
     * lifetime of the application.
     */
    interface DefaultDeviceSelectionListener {

        /**
         * The default device was set successfully.
         */
        void onComplete();

        /**
         * Could not set the default device.
         */
        void onError(String message);
    }

    /**
     * Returns the prepared status of the specified device.
     * @param address the address that identifies a bluetooth device. This
     *                address must be the same one returned by {@link #getPairedDevices()}.
     * @return true if the selected device is ready to take card swipes, false otherwise
     */
    boolean isDevicePrepared(String address);


    /**
     * Prepares a device to accept payments.
     * Prepares the specified device so it can be used to initiate payments.
     *
     * @param address  the device unique address. Use {@link #getPairedDevices()} to
     *                 obtain the list of paired devices.
     * @param listener an instance that will be called when the device has been
     *                 prepared (or if an error has occurred during that process)
     */
    void prepareDevice(String address, DevicePreparationListener listener);

    /**
     * Clears the list of paired devices.
     */
    void clearPairedMiuraDevices();

    /**
     * Factory method to obtain an instance of a PaymentTask. A PaymentTask
     * is used to obtain a card, and initiate a payment session with the given data.
     *
     * @param data    the data for the transaction being created
     * @param address the unique address of the device used to obtain the card. The
     *                device must already be prepared.
     * @return the created payment task
     */
    PaymentTask createPaymentTask(PaymentRequest data, String address);

    /**
     * Destroys all Adyen resources.
     * Releases any resources that may have been created previously.
     * Must be called before the application dies and after any device has been prepared.
     */
    void logout(Context applicationContext);
}
