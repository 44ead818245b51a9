/*
 * Builds a hardware device fingerprint. computeFingerprint copies Android Build properties into
 * fields, skipping null, empty or "unknown" ones, and collectHardwareInfo appends the kept values
 * to the parallel values and valueKeys lists. concatenateValues joins those values without the
 * root flag, and hashSha1 turns the result into lowercase hex through convertToHex. The lists are
 * rebuilt on every computeFingerprint call, and the hash lands in the fingerprint field, which
 * DidDeviceRecognition reads directly after the call.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.api;

import android.os.Build;

import com.privelio.did.sdk.data.ConfApp;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.utils.LogMessagePriority;
import com.privelio.did.sdk.data.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DeviceData {
    /* Names for valueKey array */
    enum HardwareField {
        ISROOTED,
        BOARD,
        BRAND,
        CPU_ABI,
        MANUFACTURER,
        MODEL,
        PRODUCT,
        SERIAL,
        DEVICE_ID
    }

    /**
     * NONE marks a field that was never filled, which keeps it out of the hash; UNKNOWN is the
     * Build value, compared ignoring case, that is treated as missing.
     */
    enum PlaceholderValue {
        NONE,
        UNKNOWN
    }

    /**
     * Package-visible so DidDeviceRecognition can check stored flags through the same store it
     * passed in.
     */
    Persistence persistence;
    /**
     * Null until computeFingerprint(true) copies the fresh hash into it.
     */
    String legacyFingerprint;
    String fingerprint;
    /**
     * values and valueKeys are parallel lists: entry i of valueKeys names the HardwareField that
     * produced entry i of values.
     */
    private List<String> values;
    private List<String> valueKeys;

    private String board = PlaceholderValue.NONE.name();
    private String brand = PlaceholderValue.NONE.name();
    private String cpuAbi = PlaceholderValue.NONE.name();
    private String manufacturer = PlaceholderValue.NONE.name();
    private String model = PlaceholderValue.NONE.name();
    private String product = PlaceholderValue.NONE.name();
    private String serial = PlaceholderValue.NONE.name();
    private boolean rooted = false;
    private String deviceId = PlaceholderValue.NONE.name();
    private DeviceData() {

    }

    DeviceData(Persistence persistence) {
        this.persistence = persistence;
        values = new ArrayList<>();
        valueKeys = new ArrayList<>();
    }


    public String getModel() {
        return model;
    }

    /**
     * A model set here is replaced by computeFingerprint whenever Build.MODEL is non-null,
     * non-empty and not "unknown".
     */
    public void setModel(String model) {
        this.model = model;
    }


    /**
     * Walks both lists by index and appends every value whose key is not ISROOTED, so the root
     * flag never changes the hash; with values ["msm","acme"] it returns "msmacme".
     */
    private String concatenateValues() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < values.size(); ++i) {
            if (!valueKeys.get(i).equals(HardwareField.ISROOTED.name())) {
                stringBuilder.append(values.get(i));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Reports root if the build tags contain "test-keys", if a file exists at
     * ConfApp.SUPERUSER_APK_PATH, or if any of three "which su" commands can be started; an
     * exception from the file check is swallowed and the command checks still run.
     */
    public static boolean isDeviceRooted() {
        // check build tags, the Superuser app and the su binary
        String tag;
        if (((tag = Build.TAGS) != null) && tag.contains("test-keys")) {
            return true;
        }
        try {
            if ((new File(ConfApp.SUPERUSER_APK_PATH)).exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return (DeviceData.canExecuteCommand("/system/xbin/which su") ||
                DeviceData.canExecuteCommand("/system/bin/which su") ||
                DeviceData.canExecuteCommand("which su"));
    }

    /**
     * Returns true as soon as the process starts, because destroy is called at once and neither
     * output nor exit code is read; only an exception from exec gives false.
     */
    public static boolean canExecuteCommand(String command) {
        boolean executedSuccessfully;
        try {
            Runtime.getRuntime().exec(command).destroy();
            executedSuccessfully = true;

        } catch (Exception e) {
            executedSuccessfully = false;
        }
        return executedSuccessfully;
    }

    /**
     * Appends each non-NONE field in a fixed order (board, brand, CPU ABI, device id,
     * manufacturer, model, product, serial), then "TRUE" under ISROOTED when rooted; changing this
     * order changes every fingerprint.
     */
    private void collectHardwareInfo() {
        if (!board.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(board);
            valueKeys.add(HardwareField.BOARD.name());
        }

        if (!brand.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(brand);
            valueKeys.add(HardwareField.BRAND.name());
        }
        if (!cpuAbi.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(cpuAbi);
            valueKeys.add(HardwareField.CPU_ABI.name());
        }
        if (!deviceId.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(deviceId);
            valueKeys.add(HardwareField.DEVICE_ID.name());
        }

        if (!manufacturer.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(manufacturer);
            valueKeys.add(HardwareField.MANUFACTURER.name());
        }

        if (!model.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(model);
            valueKeys.add(HardwareField.MODEL.name());
        }

        if (!product.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(product);
            valueKeys.add(HardwareField.PRODUCT.name());
        }

        if (!serial.equalsIgnoreCase(PlaceholderValue.NONE.name())) {
            values.add(serial);
            valueKeys.add(HardwareField.SERIAL.name());
        }

        if (rooted) {
            values.add("TRUE");
            valueKeys.add(HardwareField.ISROOTED.name());
        }

    }

    /**
     * Returns the SHA-1 hex of the collected values, or an empty string when hashing fails; with
     * newFingerprint true the same hash is also kept in legacyFingerprint.
     */
    final String computeFingerprint(boolean newFingerprint) {
        // Fresh lists stop repeated calls from piling up entries from earlier runs.
        values = new ArrayList<>();
        valueKeys = new ArrayList<>();

        String tmBoard = Build.BOARD;
        String tmBrand = Build.BRAND;
        // Before Lollipop only CPU_ABI exists; from Lollipop on the first SUPPORTED_ABIS entry is
        // used, falling back to CPU_ABI when that array is empty.
        String tmCPUAbi = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? Build.CPU_ABI : (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null);
        if (tmCPUAbi == null) {
            tmCPUAbi = Build.CPU_ABI;
        }
        String tmManufacturer = Build.MANUFACTURER;
        String tmModel = Build.MODEL;
        String tmProduct = Build.PRODUCT;
        String tmSERIAL = Build.SERIAL;
        rooted = isDeviceRooted();
        // A null, empty or "unknown" value in any case leaves the field at NONE, which drops it
        // from the hash.
        if (tmBoard != null && !tmBoard.equalsIgnoreCase(PlaceholderValue.UNKNOWN.name()) && tmBoard.length() != 0) {
            board = tmBoard;
        }
        if (tmBrand != null && !tmBrand.equalsIgnoreCase(PlaceholderValue.UNKNOWN.name()) && tmBrand.length() != 0) {
            brand = tmBrand;
        }
        if (tmCPUAbi != null && !tmCPUAbi.equalsIgnoreCase(PlaceholderValue.UNKNOWN.name()) && tmCPUAbi.length() != 0) {
            cpuAbi = tmCPUAbi;
        }
        if (tmManufacturer != null && !tmManufacturer.equalsIgnoreCase(PlaceholderValue.UNKNOWN.name()) && tmManufacturer.length() != 0) {
            manufacturer = tmManufacturer;
        }
        if (tmModel != null && !tmModel.equalsIgnoreCase(PlaceholderValue.UNKNOWN.name()) && tmModel.length() != 0) {
            model = tmModel;
        }
        if (tmProduct != null && !tmProduct.equalsIgnoreCase(PlaceholderValue.UNKNOWN.name()) && tmProduct.length() != 0) {
            product = tmProduct;
        }
        if (tmSERIAL != null && !tmSERIAL.equalsIgnoreCase(PlaceholderValue.UNKNOWN.name()) && tmSERIAL.length() != 0) {
            serial = tmSERIAL;
        }

        // the values are collected twice, so each one appears twice in the hashed string
        collectHardwareInfo();
        collectHardwareInfo();
        // With board "msm" and brand "acme" as the only kept fields, the hashed string is
        // "msmacmemsmacme".
        fingerprint = hashSha1(concatenateValues());

        if (newFingerprint) {
            legacyFingerprint = fingerprint;
        }

        return fingerprint;
    }

    /**
     * Returns the SHA-1 hash value of the all concatenated device identifiers.
     *
     * @param allHashingValues
     * @return hash sha1
     */
    private String hashSha1(String allHashingValues) {
        // Stays empty when SHA1 or UTF-8 is unavailable, after a warning is logged, so callers get
        // "" rather than an exception.
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA1");
            crypt.update(allHashingValues.getBytes("UTF-8"));
            sha1 = convertToHex(crypt.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            LogUtils.logWarningWithPriority(getClass().getCanonicalName(), "getHashSHA1",
                    e.getMessage(), LogMessagePriority.IMPORTANT_AND_NOT_URGENT);
        }
        return sha1;
    }

    /**
     * Converts the byte array generated by a MessageDigest to hexadecimal string.
     *
     * @param data The byte array.
     * @return Returns the hexadecimal string corresponding to the byte array provided.
     */
    public static String convertToHex(byte[] data) {
        // 64 is only the starting capacity; a 20-byte SHA-1 digest yields 40 characters, and
        // longer inputs grow the builder.
        StringBuilder buf = new StringBuilder(64);
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift keeps the high nibble in 0..15 even for negative bytes; the
            // do-while then runs twice, first for this nibble and then for the low one, so byte
            // 0xA3 gives "a3".
            int halfByte = (data[i] >>> 4) & 0x0F;   // left 4 bits.
            int twoHalf = 0;
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    buf.append((char) ('0' + halfByte));
                else
                    buf.append((char) ('a' + (halfByte - 10)));
                halfByte = data[i] & 0x0F;
            } while (twoHalf++ <= 0);
        }
        return buf.toString();
    }

}
