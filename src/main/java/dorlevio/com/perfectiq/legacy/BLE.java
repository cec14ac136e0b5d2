/*
 * Runs one Bluetooth LE sync with either a scale or a step-counting band, chosen by the saved
 * "device" preference, and stores what it reads in the user's preferences and the day's database
 * entry. onResume checks the adapter and starts a scan filtered by service; a reported device is
 * connected through the main-thread handler. GATT callbacks then discover the service, pick its
 * characteristics and drive a command-and-reply exchange. Notifications are turned into reads, so
 * incoming data is parsed in onCharacteristicRead, while onCharacteristicWrite moves the exchange
 * on or ends it. closeGatt and resetBTConnection end a session and clear the shared device, GATT
 * and service fields.
 */
package dorlevio.com.perfectiq.legacy;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.User;

import java.util.UUID;

import org.joda.time.DateTime;

public class BLE {

    private static final String TAG = "BLE";

    /**
     * Bound to the main looper in the constructor; the GATT connect, the scan timeout and the kill
     * switch are all posted through it, so they run on the main thread.
     */
    private Handler mHandler = null;
    private BluetoothManager mBTManager = null;
    private BluetoothAdapter mBTAdapter = null;
    /**
     * mBTDevice, mBTGatt and mBTService describe the current session: the scan callback sets the
     * device, connectToDevice the GATT and getService the service, and resetBTConnection sets all
     * three back to null.
     */
    private BluetoothDevice mBTDevice = null;
    private BluetoothGatt mBTGatt = null;
    /**
     * Its UUID is what closeGatt, getCharacteristic and the kill switch use to tell a scale
     * session from a band session.
     */
    private BluetoothGattService mBTService = null;

    /**
     * Advertised BLE Service Uuid's
     * Add more when a new BTLE Product hits the scene
     */
    private static final UUID mOrganixBandServiceUuid = BleDefinedUUIDs.Service.ORGANIX_BAND;
    private static final UUID mOrganixBandHistoricCharacteristicUuid = BleDefinedUUIDs.Characteristic.ORGANIX_BAND_HISTORIC;
    private static final UUID mOrganixBandCurrentCharacteristicUuid = BleDefinedUUIDs.Characteristic.ORGANIX_BAND_CURRENT;

    /**
     * The saved device preference decides whether the scan filters for this scale service or for
     * the band service above.
     */
    private static final UUID mFooktinScaleServiceUuid = BleDefinedUUIDs.Service.FOOKTIN_SCALE;
    private static final UUID mFooktinScaleWriteCharacteristicUuid = BleDefinedUUIDs.Characteristic.FOOKTIN_WRITE;
    private static final UUID mFooktinScaleNotifyCharacteristicUuid = BleDefinedUUIDs.Characteristic.FOOKTIN_NOTIFY;

    /**
     * Boxed, so it is null until onResume or closeGatt sets it. While true, the band kill switch
     * does not close, and a successful band write reads the historic characteristic instead of the
     * current one.
     */
    Boolean readingHistory;
    /**
     * Band records still to read, set from byte 5 of the current-value read and decremented once
     * per read.
     */
    int numOfHistoricalRecords;

    /**
     * Used both ways: updateOrganixBand writes the 15-byte settings frame to it, and later reads
     * of it each return one past day's step count.
     */
    private BluetoothGattCharacteristic mOrganixBandHistoricCharacteristic = null;
    /**
     * Read first after the settings write succeeds; its value gives today's steps and the record
     * count.
     */
    private BluetoothGattCharacteristic mBTCurrentCharacteristic = null;
    /**
     * The write characteristic carries every scale command frame, while changes on the notify
     * characteristic trigger reads that are parsed according to processState.
     */
    private BluetoothGattCharacteristic mFooktinScaleWriteCharacteristic = null;
    private BluetoothGattCharacteristic mFooktinScaleNotifyCharacteristic = null;

    // callback from BTLE
    BLEStatusListener bleStatusListener;

    // set in the constructor
    Context mContext;

    // other objects
    FooktinScale fooktinScale;

    /** BLUETOOTH PROCESS **/

    // constructor of BLE
    public BLE(Context cx) {
        Log.v(TAG, "Creating BLE");
        mContext = cx;
        mHandler = new Handler(cx.getMainLooper());
        setBLEStatusListener(bleStatusListener);
        Log.v(TAG, "BLE created");
    }

    public void onResume() {
        // The checks must run in this order: initBt fills mBTManager and mBTAdapter, which
        // isBleAvailable and isBtEnabled then read. The last two notify the listener before
        // returning false.
        if (!initBt()) return;
        if (!isBleAvailable()) return;
        if (!isBtEnabled()) return;

        // at this point the Class should be initialized and ready to receive commands
        readingHistory = false;
        // Clearing the band counters and building a new FooktinScale object before scanning keeps
        // state from a previous session out of this one.
        numOfHistoricalRecords = 0;

        fooktinScale = new FooktinScale();

        startSearchingForDevice();
        Log.d(TAG, "If you can read this, then the BLE is stable so far");
    }

    public void onPause() {
        // closeGatt either closes directly or first sends the scale its closing frame, which is
        // queued before the disconnect so that its write callback can close the GATT.
        closeGatt();
        // If closeGatt already reset the connection, mBTGatt is null and no disconnect is sent.
        disconnectFromDevice();
    }

    public void setBLEStatusListener(BLEStatusListener eventListener) {
        this.bleStatusListener = eventListener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean initBt() {
        // Returns true only when both the manager and its adapter exist; otherwise onResume stops
        // before any scan.
        mBTManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBTManager != null)
            mBTAdapter = mBTManager.getAdapter();
        return (mBTManager != null) && (mBTAdapter != null);
    }

    private boolean isBleAvailable() {
        // Requires the system's BLE feature as well as the manager and adapter, and reports a
        // failure through BLENotEnabled.
        boolean available = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                mBTManager != null &&
                mBTAdapter != null;
        if (!available) {
            bleStatusListener.BLENotEnabled();
        }
        return available;
    }

    private boolean isBtEnabled() {
        // Bluetooth being switched off is reported with the same listener call as missing BLE
        // support.
        boolean enabled = mBTAdapter.isEnabled();
        if (!enabled) {
            bleStatusListener.BLENotEnabled();
        }
        return enabled;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startSearchingForDevice() {
        // Only devices advertising the chosen device's service (the scale's for device 3, else the
        // calorie monitor's) are reported, and the first one reported is connected to.
        UUID[] wanted = {User.getInstance(mContext).retrieveSavedPreference("device").equals("3") ? mFooktinScaleServiceUuid : mOrganixBandServiceUuid};
        mBTAdapter.startLeScan(wanted, mDeviceFoundCallback);

        // After scanTimeoutMillis (10 s) the scan is stopped even if no device was found. If one
        // was found, the scan callback has already stopped it once, and it is stopped again here.
        Runnable function_stop_scanning = new Runnable() {
            public void run() {
                stopSearchingForDevice();
                if (mBTGatt == null) {

                }
            }
        };
        long scanTimeoutMillis = 10000L;
        mHandler.postDelayed(function_stop_scanning, scanTimeoutMillis);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopSearchingForDevice() {
        // Called both from the first scan result and from the timeout.
        mBTAdapter.stopLeScan(mDeviceFoundCallback);
        Log.v(TAG, "Searching for device services stopped");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void connectToDevice() {
        Log.v(TAG, "Connecting to the device NAME: " + mBTDevice.getName() + " HWADDR: " + mBTDevice.getAddress());
// this will make the function in the onServiceDiscovery and onConnectionStateChange go
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // autoConnect is false, so Android makes one direct connection attempt;
                // mGattCallback then receives every later event for this connection.
                mBTGatt = mBTDevice.connectGatt(mContext, false, mGattCallback);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void disconnectFromDevice() {
        // Does nothing when no GATT is open.
        if (mBTGatt != null) {
            mBTGatt.disconnect();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void closeGatt() {
        // Clearing readingHistory first means a later band kill switch is no longer held off by a
        // history read.
        readingHistory = false;
        if (bleStatusListener != null) {
            Log.d(TAG, "supposedly closing the BLE status listener");
        }
        // The scale is sent a closing frame, and processState KILL makes onCharacteristicWrite reset
        // the connection once that write succeeds. If the write cannot be started, the connection
        // is reset at once.
        if (mBTService != null && mBTService.getUuid().equals(mFooktinScaleServiceUuid)) {
            fooktinScale.processState = FooktinScale.ProcessState.KILL;
            // Like every scale command here, the frame begins and ends with byte 126.
            byte[] dataToWrite = {(byte) 126, (byte) 194, (byte) 126};
            mFooktinScaleWriteCharacteristic.setValue(dataToWrite);
            Boolean sent = BLE.this.mBTGatt.writeCharacteristic(mFooktinScaleWriteCharacteristic);
            if (!sent) {
                resetBTConnection();
            }
        } else {
            resetBTConnection();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void resetBTConnection() {
        // close releases the GATT client. Clearing the three fields makes the kill switch and
        // disconnectFromDevice see no session, and a later closeGatt goes straight to another
        // reset.
        if (mBTGatt != null) {
            mBTGatt.close();
        }
        mBTDevice = null;
        mBTGatt = null;
        mBTService = null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void discoverServices() {
        // Results arrive asynchronously in onServicesDiscovered.
        mBTGatt.discoverServices();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void getService(UUID service) {
        // Only a service the device actually exposes continues on to getCharacteristic.
        mBTService = mBTGatt.getService(service);
        if (mBTService != null) {
            getCharacteristic(); // continue the rest of the parsing
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void getCharacteristic() {
        // Each step runs only if its characteristic was found. The band path writes its settings
        // once the current characteristic is present, and the scale path enables notifications
        // before greeting.
        if (mBTService.getUuid().equals(mOrganixBandServiceUuid)) {
            mOrganixBandHistoricCharacteristic = mBTService.getCharacteristic(mOrganixBandHistoricCharacteristicUuid);
            if (mOrganixBandHistoricCharacteristic != null) {
            }
            mBTCurrentCharacteristic = mBTService.getCharacteristic(mOrganixBandCurrentCharacteristicUuid);
            if (mBTCurrentCharacteristic != null) {
                updateOrganixBand();
            }
        } else if (mBTService.getUuid().equals(mFooktinScaleServiceUuid)) {
            mFooktinScaleNotifyCharacteristic = mBTService.getCharacteristic(mFooktinScaleNotifyCharacteristicUuid);

            if (mFooktinScaleNotifyCharacteristic != null) {
                // Enabling notifications writes a descriptor; when that descriptor matches the
                // scale's, onDescriptorWrite greets the scale again once the write succeeds.
                setNotificationForCharacteristic(mFooktinScaleNotifyCharacteristic, true);
            }

            mFooktinScaleWriteCharacteristic = mBTService.getCharacteristic(mFooktinScaleWriteCharacteristicUuid);
            if (mFooktinScaleWriteCharacteristic != null) {
                // This greeting can be sent while the descriptor write is still pending, and its
                // result is not checked.
                greetFooktinScale();
            }

        }
    }

    // safety switch to reset Bluetooth connect attempt
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startKillSwitch(long delayMillis) {
        // Runs delayMillis after connecting. For the band it closes unless a history read is under
        // way. For the scale it closes only when the profiles differ and the exchange has not
        // reached the profile update, so with matching profiles it never closes a scale session.
        Runnable function_close_connection = new Runnable() {
            public void run() {
                if ((mBTGatt != null) && (mBTService != null))
                    if (mBTService.getUuid().equals(mOrganixBandServiceUuid)) {
                        if (!readingHistory){
                            closeGatt();
                        }
                    } else if (mBTService.getUuid().equals(mFooktinScaleServiceUuid)) {
                        if (fooktinScale.differentProfiles) {
                            if (fooktinScale.processState < FooktinScale.ProcessState.PROFILE) {
                                closeGatt();
                            }
                        }
                    }
            }
        };

        mHandler.postDelayed(function_close_connection, delayMillis);
    }

    /** COMMAND **/

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public Boolean greetFooktinScale() {
        // Three-byte frame that opens the scale exchange. It returns whether Android accepted the
        // write, and the scale's reply comes back through the notify characteristic.
        byte[] dataToWrite = {(byte) 126, (byte) 201, (byte) 126};
        mFooktinScaleWriteCharacteristic.setValue(dataToWrite);
        return BLE.this.mBTGatt.writeCharacteristic(mFooktinScaleWriteCharacteristic);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public Boolean sendConfigToFooktinScale() {
        // The state is set before writing, so the next notification is parsed as the config reply.
        fooktinScale.processState = FooktinScale.ProcessState.CONFIG;
        // 17-byte frame: byte 126 at both ends, the current control byte, two fixed bytes, the
        // local date and time as year minus 2000, month, day, hour, minute and second, then six
        // zero bytes.
        byte[] dataToWrite = new byte[17];
        dataToWrite[0] = (byte) 126;
        dataToWrite[1] = fooktinScale.controlByte;
        dataToWrite[2] = (byte) 13;
        dataToWrite[3] = (byte) 10;
        DateTime now = new DateTime();
        dataToWrite[4] = intToByte(now.getYear() - 2000, 255, 0);
        dataToWrite[5] = intToByte(now.getMonthOfYear(), 255, 0);
        dataToWrite[6] = intToByte(now.getDayOfMonth(), 255, 0);
        dataToWrite[7] = intToByte(now.getHourOfDay(), 255, 0);
        dataToWrite[8] = intToByte(now.getMinuteOfHour(), 255, 0);
        dataToWrite[9] = intToByte(now.getSecondOfMinute(), 255, 0);
        dataToWrite[10] = intToByte(0, 255, 0);
        dataToWrite[11] = intToByte(0, 255, 0);
        dataToWrite[12] = intToByte(0, 255, 0);
        dataToWrite[13] = intToByte(0, 255, 0);
        dataToWrite[14] = intToByte(0, 255, 0);
        dataToWrite[15] = intToByte(0, 255, 0);
        dataToWrite[16] = (byte) 126;

        mFooktinScaleWriteCharacteristic.setValue(dataToWrite);
        return BLE.this.mBTGatt.writeCharacteristic(mFooktinScaleWriteCharacteristic);
    }

    public boolean compareProfileWithFooktinScale(byte[] data) {
        // Bytes 4 and 5 are joined into 16 bits: the first two are the gender code ("01" is read
        // as male, anything else as female) and the other 14 are the height. Byte 6 holds a
        // body-type bit followed by a 7-bit age.
        String height_and_gender = fooktinScale.byteToBitString(data[4]);
        height_and_gender += fooktinScale.byteToBitString(data[5]);
        String height_only = height_and_gender.substring(2, 16);

        User user = User.getInstance(mContext);
        // Height is compared in whole centimetres. For example, 70 inches gives 177.8, rounded to
        // 178, which must match the scale's 14-bit value as text.
        long user_height_cm = Math.round(user.totalHeightInches() * 2.54);
        String existingHeightValue = String.valueOf(user_height_cm);
        String existingGenderValue = user.retrieveSavedPreference("gender");
        String existingAgeValue = String.valueOf(user.getAge());
        String existingBodyType = user.retrieveSavedPreference("athleticType");

        String scaleHeightValue = Integer.toString(fooktinScale.binaryStringToInt(height_only));
        String scaleGenderValue;
        String scaleAgeValue;
        String scaleBodyType;

        if (height_and_gender.substring(0, 2).equals("01")) {
            scaleGenderValue = "Male";
        } else {
            scaleGenderValue = "Female";
        }

        String age_and_bodytype = fooktinScale.byteToBitString(data[6]);
        String age = age_and_bodytype.substring(1, 8);
        scaleAgeValue = Integer.toString(fooktinScale.binaryStringToInt(age));

        if (age_and_bodytype.substring(0, 1).equals("0")) {
            scaleBodyType = "Normal";
        } else {
            scaleBodyType = "Athletic";
        }

        // Any one field that differs returns true, and that result later makes the scale's profile
        // get rewritten. Comparisons ignore case, so a stored "male" matches.
        if (!existingHeightValue.equalsIgnoreCase(scaleHeightValue)) {
            return true;
        } else if (!existingGenderValue.equalsIgnoreCase(scaleGenderValue)) {
            return true;
        } else if (!existingAgeValue.equalsIgnoreCase(scaleAgeValue)) {
            return true;
        } else if (!existingBodyType.equalsIgnoreCase(scaleBodyType)) {
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean requestRecordsFromFooktinScale() {
        // The state is set before writing, so the following 13-byte notifications are parsed as
        // records.
        fooktinScale.processState = FooktinScale.ProcessState.RECORDS;
        // Five-byte frame: 126 at both ends, the control byte taken from the config reply, and two
        // fixed bytes.
        byte[] dataToWrite = {(byte) 126, fooktinScale.controlByte, (byte) 1, (byte) 11, (byte) 126};
        mFooktinScaleWriteCharacteristic.setValue(dataToWrite);
        return BLE.this.mBTGatt.writeCharacteristic(mFooktinScaleWriteCharacteristic);
    }

    public void getInformationFromFooktinScale(byte[] data) {
        // (data) can be used to extract weight_metric and bodyfat
        String weight_metric = Integer.toString(fooktinScale.binaryStringToInt(fooktinScale.byteToBitString(data[8]) + fooktinScale.byteToBitString(data[9])));
        String weight_imperial = null;
        String weight = null;
        String bodyfat = Integer.toString(fooktinScale.binaryStringToInt(fooktinScale.byteToBitString(data[10]) + fooktinScale.byteToBitString(data[11])));

        User user = User.getInstance(mContext);
        DatabaseHandler db = new DatabaseHandler(mContext);

        try {
            // Worked example: a raw weight of 724 gives round(72.4) = 72 metric. Then 72 × 2.2 =
            // 158.4, which rounds to 158 imperial. A raw bodyfat of 213 gives 21.
            weight_metric = Integer.toString((int) Math.round(Integer.parseInt(weight_metric) * .1));
            weight_imperial = String.valueOf(Math.round(Float.parseFloat(weight_metric) * 2.2));
            Log.d(TAG, "weight Imperial is listed as " + weight_imperial);
            // The weight preference and its digits hold the weight in the unit the user picked.
            weight = user.isImperial() ? weight_imperial : weight_metric;
            // The weight is split into hundreds, tens and single digits: 158 saves 1, 5, 8 and 72
            // saves 0, 7, 2. A weight of four or more digits saves no digit preferences.
            int number_of_digits_in_weight = weight.length();
            if (number_of_digits_in_weight == 3) {
                user.saveInPreferences("weightHundreds", String.valueOf(weight.charAt(0)));
                user.saveInPreferences("weightTens", String.valueOf(weight.charAt(1)));
                user.saveInPreferences("weightSingles", String.valueOf(weight.charAt(2)));
            } else if (number_of_digits_in_weight == 2) {
                user.saveInPreferences("weightHundreds", "0");
                user.saveInPreferences("weightTens", String.valueOf(weight.charAt(0)));
                user.saveInPreferences("weightSingles", String.valueOf(weight.charAt(1)));
            } else if (number_of_digits_in_weight == 1) {
                user.saveInPreferences("weightHundreds", "0");
                user.saveInPreferences("weightTens", "0");
                user.saveInPreferences("weightSingles", String.valueOf(weight.charAt(0)));
            }
            bodyfat = Integer.toString((int) Math.round(Integer.parseInt(bodyfat) * .1));
        } catch (java.lang.NumberFormatException e) {
            weight_metric = "0";
            bodyfat = "0";
        } catch (java.lang.NullPointerException e) {
            weight_metric = "0";
            bodyfat = "0";
        }

        Log.d(TAG, "weight imperial is equal to " + weight_imperial);
        Log.d(TAG, "bodyfat = " + bodyfat + "%");

        // The day's database entry gets the imperial weight, metric weight and bodyfat whatever
        // unit the user chose.
        db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT", weight_imperial);
        db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT_METRIC", weight_metric);
        db.updatePreviousEntryField(user.getCurrentDate(), "BODYFAT", bodyfat);

        user.saveInPreferences("weight", weight);
        user.saveInPreferences("bodyFat", bodyfat);

        db.close();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean updateProfileOnFooktinScale() {
        // The state is set before writing; when this write succeeds, onCharacteristicWrite calls
        // closeGatt.
        fooktinScale.processState = FooktinScale.ProcessState.PROFILE;
        User user = User.getInstance(mContext);

        String savedGender = user.retrieveSavedPreference("gender");
        int user_standard_height = (int) Math.round(user.totalHeightInches() * 2.54); // collect user data and get it ready to be passed into the device
        String user_body_display = user.retrieveSavedDisplay("athleticType");
        int user_age = user.getAge();

        String gender_int;
        String standard_height;
        String bodytype_int;
        String age;

        // Builds the same layout that compareProfileWithFooktinScale decodes: gender "01" for male
        // and "10" otherwise, a 14-bit height, then a body-type bit and the age.
        if (savedGender.equalsIgnoreCase("Male")) {
            gender_int = "01";
        } else {
            gender_int = "10";
        }

        standard_height = fooktinScale.intToBinaryString(user_standard_height, 14);

        if (user_body_display.equalsIgnoreCase("Normal")) {
            bodytype_int = "0";
        } else {
            bodytype_int = "1";
        }
        age = fooktinScale.intToBinaryString(user_age, 7);

        String part1 = gender_int + standard_height;
        // intToBinaryString gives 8 characters for ages 64 and over, so only the age's last 7 bits
        // follow the body type bit.
        String part2 = bodytype_int + age.substring(age.length() - 7);

        // Example for a 178 cm male aged 30 with normal body type: part1 is "01" +
        // "00000010110010", giving bytes 64 and 178. part2 is "0" + "0011110", giving 30.
        int profile1 = fooktinScale.binaryStringToInt(part1.substring(0, 8));
        int profile2 = fooktinScale.binaryStringToInt(part1.substring(8, 16));
        int profile3 = fooktinScale.binaryStringToInt(part2);

        byte[] dataToWrite = new byte[8];
        dataToWrite[0] = (byte) 126;
        dataToWrite[1] = fooktinScale.controlByte;
        dataToWrite[2] = (byte) 4;
        dataToWrite[3] = (byte) 12;
        dataToWrite[4] = intToByte(profile1, 255, 0);
        dataToWrite[5] = intToByte(profile2, 255, 0);
        dataToWrite[6] = intToByte(profile3, 255, 0);
        dataToWrite[7] = (byte) 126;
        mFooktinScaleWriteCharacteristic.setValue(dataToWrite);

        Log.d(TAG, "sending information to the fooktin scale");
        return BLE.this.mBTGatt.writeCharacteristic(mFooktinScaleWriteCharacteristic);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private Boolean updateOrganixBand() {
        DateTime now = new DateTime();
        byte[] dataToWrite = new byte[15];
        // Byte 0 is the hour, with its top bit set when the saved time-format display is "on";
        // bytes 1 and 2 are the minute and second.
        dataToWrite[0] = intToByte(now.getHourOfDay(), 255, 0);

        User user = User.getInstance(mContext);
        String timeFormat = user.retrieveSavedDisplay("timeFormat");
        Log.d(TAG, "current format to prepare the calorie monitor pro is " + timeFormat);

        if (timeFormat.equalsIgnoreCase("on")){
            dataToWrite[0] |= 0x80;
        }

        dataToWrite[1] = intToByte(now.getMinuteOfHour(), 255, 0);
        dataToWrite[2] = intToByte(now.getSecondOfMinute(), 255, 0);

        // A missing or non-numeric goal sends 0.
        int caloriesGoal;
        try {
            caloriesGoal = Integer.parseInt(user.retrieveSavedPreference("caloriesGoal"));
            Log.d(TAG, "calories goal from user = " + caloriesGoal);
        } catch (NumberFormatException e) {
            caloriesGoal = 0;
        } catch (NullPointerException e) {
            caloriesGoal = 0;
        }

        // Bytes 3–5 carry the goal least significant byte first. Byte 5 keeps only 7 bits, and its
        // top bit is always set. A goal of 2000 (0x7D0) gives 0xD0, 0x07 and 0x80.
        dataToWrite[3] = intToByte(caloriesGoal,255,0);
        dataToWrite[4] = intToByte(caloriesGoal, 255, 8);
        dataToWrite[5] = intToByte(caloriesGoal, 127, 16);

        dataToWrite[5] |= 0x80;

        dataToWrite[6] = 0;
        dataToWrite[7] = 0;

        int stepLength = user.getStepLength();

        // The step length is sent as four bytes, least significant first; the metric flag below
        // shares the top bit of byte 11.
        dataToWrite[8] = intToByte(stepLength,255,0);
        dataToWrite[9] = intToByte(stepLength,255,8);
        dataToWrite[10] = intToByte(stepLength,255,16);
        dataToWrite[11] = intToByte(stepLength,255,24);

        // Calorie Monitor Pro normally measures in Imperial, as its units
        // need to be set as metric if the user has it on metric
        if (!user.isImperial()) {
            dataToWrite[11] |= 0x80;
        }

        double metricBMR = user.getBMR();

        // The BMR is divided by 1.7 and truncated to an int, then sent in three bytes, least
        // significant first. For example, 1000.0 gives 588.
        int imperialBMR = (int) (metricBMR / 1.7f);

        dataToWrite[12] = intToByte(imperialBMR, 255, 0);
        dataToWrite[13] = intToByte(imperialBMR, 255, 8);
        dataToWrite[14] = intToByte(imperialBMR, 255, 16);

        // The settings go to the historic characteristic; a successful write there makes
        // onCharacteristicWrite start the first read of current values.
        mOrganixBandHistoricCharacteristic.setValue(dataToWrite);

        return BLE.this.mBTGatt.writeCharacteristic(mOrganixBandHistoricCharacteristic);

    }

    private static boolean hasMinimumLength(byte[] data, int length) {
        // Returns false for null as well as for short arrays, so callers can pass getValue()
        // directly.
        return data != null && data.length >= length;
    }

    public static byte intToByte(int iInt, int iHex, int iForward) {
        // Shifts right by iForward, masks with iHex and keeps the low 8 bits, so
        // intToByte(0x12345, 255, 8) gives 0x23. Results above 127 keep their bit pattern but read
        // as negative bytes.
        int iNewInt = iInt >> iForward;
        byte bResult = (byte) (iNewInt & iHex);
        return bResult;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        // Without an adapter or an open GATT, nothing is enabled or written.
        if (mBTAdapter == null || mBTGatt == null) {
            return;
        }
        // Enabling notifications locally only lets Android deliver them; the descriptor write
        // below asks the device to send them.
        mBTGatt.setCharacteristicNotification(ch, enabled);

        // first try standard descriptor
        BluetoothGattDescriptor descriptor = ch.getDescriptors().get(0);

        // The first descriptor is used as the notification switch, and its write completes in
        // onDescriptorWrite.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBTGatt.writeDescriptor(descriptor);
        }
    }

    /** CALLBACK *//** Device scan callback for Bluetooth LE - be careful changing this */
    private BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Stores the reported device, stops the scan and starts connecting to it.
            mBTDevice = device;
            stopSearchingForDevice();
            if (bleStatusListener != null) {
                Log.d(TAG, "the connection process has reached inside this weird conditional");
            }
            connectToDevice(); // start the connection process
        }
    };

    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // Only a connect is handled; a disconnect event changes nothing here. The kill
                    // switch is armed before discovery, and the conditions in startKillSwitch
                    // decide whether it closes 10 seconds later.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // set up a killswitch here
                        startKillSwitch(10000); // 10 seconds
                        discoverServices();
                        if (bleStatusListener != null) {
                            Log.d(TAG, "syncing with the device supposedly started");
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The band service is preferred when both are present. If discovery failed
                        // or neither service is found, nothing further happens.
                        if (gatt.getService(mOrganixBandServiceUuid) != null) {
                            getService(mOrganixBandServiceUuid);
                        } else if (gatt.getService(mFooktinScaleServiceUuid) != null) {
                            getService(mFooktinScaleServiceUuid);
                        }
                    }
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    // Notifications are not parsed here. Reading the characteristic routes its
                    // value through onCharacteristicRead, which takes it from the stored
                    // characteristic fields.
                    mBTGatt.readCharacteristic(characteristic);
                }

                @Override
         // data is sent to the BLE to read
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                    User user = User.getInstance(mContext);

                    // Branches compare against the stored characteristic objects. A read on any
                    // other characteristic, or a value too short for its branch, falls to the
                    // final else and closes.
                    if  (characteristic.equals(mBTCurrentCharacteristic) && hasMinimumLength(mBTCurrentCharacteristic.getValue(), 6)) {

                        DatabaseHandler db = new DatabaseHandler(mContext);

                        // Steps are the unsigned 16-bit value at offset 0, least significant byte
                        // first as Android decodes FORMAT_UINT16. Calories are worked out from the
                        // steps, not read from the band.
                        int stepsCount = mBTCurrentCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        int caloriesCount = (int) user.findCaloriesBurnedFromSteps(stepsCount);

                        user.saveInPreferences("bluetoothSteps", String.valueOf(stepsCount));
                        user.saveInPreferences("bluetoothCalories", String.valueOf(caloriesCount));

                        // The day's entry gets the combined band and manual totals returned by
                        // bluetoothAndManualStats.
                        db.updatePreviousEntryField(user.getCurrentDate(), "CALORIES", user.bluetoothAndManualStats("calories", "bluetoothCalories"));
                        db.updatePreviousEntryField(user.getCurrentDate(), "STEPS", user.bluetoothAndManualStats("steps", "bluetoothSteps"));

                        Log.d(TAG, "steps taken from calorie monitor pro = " + stepsCount);

                        Log.d(TAG, "calories burned from calorie monitor pro = " + caloriesCount);

                        user.saveInPreferences("legacyStatus", "SUCCESSFUL");

                        // Byte 5 is the record count, and the length check above guarantees that
                        // offset exists. After the decrement, a count of 1 closes at once and 2 or
                        // more switches to reading history, one record per read.
                        numOfHistoricalRecords = mBTCurrentCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                        numOfHistoricalRecords--;
                        if (numOfHistoricalRecords > 0) {
                            readingHistory = true;
                            mBTGatt.readCharacteristic(mOrganixBandHistoricCharacteristic);
                        } else {
                            closeGatt();
                        }

                        db.close();

                    } else if (characteristic.equals(mOrganixBandHistoricCharacteristic) && hasMinimumLength(mOrganixBandHistoricCharacteristic.getValue(), 3)) {

                        byte[] data = mOrganixBandHistoricCharacteristic.getValue();
                        // Byte 0 counts days back, offset by one, so 0 means yesterday.
                        int dayOffset = data[0] + 1;
                        DateTime dateTime = new DateTime().minusDays(dayOffset);
                        int stepsCount = 0;
                        try {
                            // The shifts and the division by 256 make byte 2 the high byte and
                            // byte 1 the low byte: bytes 0x10 and 0x02 give 0x0210, 528 steps.
                            stepsCount = (((data[2] & 0xFF) << 16) + ((data[1] & 0xFF) << 8)) / 256;

                        } catch (ArrayIndexOutOfBoundsException e) {
                            closeGatt();
                        }

                        int caloriesCount = (int) user.findCaloriesBurnedFromSteps(stepsCount);

                        numOfHistoricalRecords--;
                        if (numOfHistoricalRecords > 0) {
                            mBTGatt.readCharacteristic(mOrganixBandHistoricCharacteristic);
                        } else {
                            closeGatt();
                        }

                    }else if (characteristic.equals(mFooktinScaleNotifyCharacteristic)) {
                        byte[] data = mFooktinScaleNotifyCharacteristic.getValue();
                        // Each notification is read according to the scale exchange's current
                        // step; an unknown step or a malformed reply closes the session.
                        if (fooktinScale.processState == FooktinScale.ProcessState.HANDSHAKE) {
                            // send the config as long as sent param hasn't been yet
                            if (hasMinimumLength(data, 2) && data[1] == (byte) 206) {
                                sendConfigToFooktinScale();
                            } else {
                                closeGatt();
                            }
                        } else if (fooktinScale.processState == FooktinScale.ProcessState.CONFIG) {
                            // A config reply of exactly 8 bytes with byte 3 not equal to 1 carries
                            // the new control byte and the scale's stored profile. Byte 3 equal to
                            // 1, or any other length, ends the session.
                            if (!hasMinimumLength(data, 4)) {
                                closeGatt();
                            } else if (data[3] != 1) {
                                if (data.length == 8) {
                                    fooktinScale.controlByte = fooktinScale.updateControlByte(data[1]);
                                    fooktinScale.differentProfiles = compareProfileWithFooktinScale(data);
                                    requestRecordsFromFooktinScale();

                                } else {
                                    closeGatt();
                                }
                            } else if (data[3] == 1){
                                closeGatt();
                            }
                        } else if (fooktinScale.processState == FooktinScale.ProcessState.RECORDS) {
                            // Each 13-byte record is stored. The profile update or the close
                            // follows only when lastRecord reports the final record, so earlier
                            // records wait for more notifications.
                            if (data != null && (data.length == 13)) {
                                getInformationFromFooktinScale(data);
                                user.saveInPreferences("legacyStatus", "SUCCESSFUL");
                                if (fooktinScale.lastRecord(data[1])) {
                                    if (fooktinScale.differentProfiles) {
                                        fooktinScale.controlByte = fooktinScale.updateControlByte(data[1]);
                                        updateProfileOnFooktinScale();
                                        Log.d(TAG, "making updates on fooktin scale");
                                    } else {
                                        closeGatt();
                                    }
                                }
                            } else {
                                closeGatt();
                            }
                        } else if (fooktinScale.processState == FooktinScale.ProcessState.PROFILE) {
                            // this is when it turns updating to complete
                        } else {
                            closeGatt();
                        }

                    } else {
                        closeGatt();
                    }
                }

                // anything sent to the BLE to write
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                    // A successful settings write to the band starts reading. A failed one clears
                    // readingHistory and leaves the connection open.
                    if (characteristic.equals(mOrganixBandHistoricCharacteristic)) {
                        // writing the time to the band
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // read whichever characteristic needs to be read
                            mBTGatt.readCharacteristic((readingHistory) ? mOrganixBandHistoricCharacteristic : mBTCurrentCharacteristic);
                        } else{
                            readingHistory = false;
                        }
                    } else if (characteristic.equals(mFooktinScaleWriteCharacteristic)) {
                        // A scale write with a failing status is not acted on here.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            byte[] dataToWrite = mFooktinScaleWriteCharacteristic.getValue();
                            for (int i = 0; i < dataToWrite.length; i++) {
                            }
                            // processState is KILL only after closeGatt has sent the closing frame,
                            // so the GATT is released only after that frame is written. Once the
                            // profile update (state 4) is written, the sync is done and closes.
                            if (fooktinScale.processState <= FooktinScale.ProcessState.KILL) {
                                // closing has been requested
                                resetBTConnection();
                            } else if (fooktinScale.processState == FooktinScale.ProcessState.PROFILE) {
                                closeGatt();
                            }
                        }
                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    // Only a successful write of the scale's descriptor sends the greeting; other
                    // descriptor writes are ignored.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        UUID descriptorUuid = descriptor.getUuid();
                        if (descriptorUuid.equals(BleDefinedUUIDs.Descriptor.FOOKTIN_DESCRIPTOR)) {
                            greetFooktinScale();
                        }
                    }
                }

            };
}
