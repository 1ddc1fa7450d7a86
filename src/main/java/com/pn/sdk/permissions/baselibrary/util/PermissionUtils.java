package com.pn.sdk.permissions.baselibrary.util;

import android.Manifest;

import com.pn.sdk.util.PnUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps permissions to their group's key in the translated text table ("PERMISSION_" plus the
 * group, e.g. PERMISSION_STORAGE) and to the translated text of that key. A permission outside the
 * table below has no key and is left out of every list.
 */
public class PermissionUtils {

    /**
     * Key is a single permission, value its text key. Each permission belongs to one group; a
     * second put for it would replace the first.
     */
    private static final Map<String, String> GROUPS = new HashMap<>();

    static {
        put("CALENDAR", Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        put("CAMERA", Manifest.permission.CAMERA);
        put("CONTACTS", Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        put("LOCATION", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        put("MICROPHONE", Manifest.permission.RECORD_AUDIO);
        put("PHONE", Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        put("SENSORS", Manifest.permission.BODY_SENSORS);
        put("SMS", Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        // Both the older external-storage permissions and the newer media ones map to
        // PERMISSION_STORAGE.
        put("STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        put("NOTIFICATIONS", Manifest.permission.POST_NOTIFICATIONS);
    }

    private static void put(String group, String... permissions) {
        for (String permission : permissions) {
            // For example CAMERA gives PERMISSION_CAMERA, and READ_SMS gives PERMISSION_SMS.
            GROUPS.put(permission, "PERMISSION_" + group);
        }
    }

    /**
     * The translated name of the permission's group; empty for a permission outside the table.
     */
    public static List<String> getGroupNames(String permission) {
        // Holds at most one name.
        List<String> names = new ArrayList<>();
        String key = GROUPS.get(permission);
        if (key != null) {
            names.add(PnUtils.getTranslateText(key));
        }
        return names;
    }

    /**
     * The translated text of each permission, in order.
     */
    public static List<String> getPermissionTexts(String[] permissions) {
        List<String> texts = new ArrayList<>();
        // Permissions of one group each add an entry, so texts can repeat: READ_SMS and SEND_SMS
        // give the SMS text twice.
        for (String key : getPermissionKeys(new String[][]{permissions})) {
            texts.add(PnUtils.getTranslateText(key));
        }
        return texts;
    }

    /**
     * The text table key of each permission of every group, in order.
     */
    public static List<String> getPermissionKeys(String[][] groups) {
        List<String> keys = new ArrayList<>();
        for (String[] permissions : groups) {
            for (String permission : permissions) {
                // Unknown permissions are skipped, so the result can be shorter than the input.
                String key = GROUPS.get(permission);
                if (key != null) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

}
