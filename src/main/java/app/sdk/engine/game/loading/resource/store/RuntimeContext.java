/*
 * Stores each package's PackageInfo as a JSON string in the private SharedPreferences file
 * "sud_mgp_packages", keyed by the package id as decimal text. Every public method is synchronized
 * on the instance. Writes use commit, so each save or remove is written to storage before it
 * returns. A record that fails to parse reads as null and is left out of listPackages.
 */
package app.sdk.engine.game.loading.resource.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.engine.api.PackageInfo;

/**
 * The stored game packages, one record per package id, kept across restarts.
 */
public class RuntimeContext {
    private final SharedPreferences prefs;

    public RuntimeContext(Context context) {
        prefs = context.getSharedPreferences("sud_mgp_packages", Context.MODE_PRIVATE);
    }

    /**
     * The id must be the decimal text that savePackage uses as the key; an absent or unreadable
     * record gives null.
     */
    public synchronized PackageInfo findPackage(String id) {
        return read(prefs.getString(id, null));
    }

    public synchronized void savePackage(PackageInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("packageId", info.packageId);
            json.put("version", info.version);
            json.put("dir", info.dir);
            json.put("fileName", info.fileName);
            json.put("url", info.url);
            json.put("size", info.size);
            json.put("lastUsed", info.lastUsed);
        } catch (JSONException e) {
            // The failure becomes an unchecked exception, and nothing is written for that package.
            throw new IllegalStateException(e);
        }
        // Saving the same package id again replaces the earlier record.
        prefs.edit().putString(String.valueOf(info.packageId), json.toString()).commit();
    }

    /** Least recently used first. */
    public synchronized List<PackageInfo> listPackages() {
        List<PackageInfo> list = new ArrayList<>();
        for (Object value : prefs.getAll().values()) {
            PackageInfo info = read((String) value);
            if (info != null) {
                list.add(info);
            }
        }
        // Example: records with lastUsed 5, 2 and 9 are listed as 2, 5, 9; the sort is stable, so
        // ties keep the order that getAll gave.
        list.sort(Comparator.comparingLong(info -> info.lastUsed));
        return list;
    }

    public synchronized void removePackage(long packageId) {
        prefs.edit().remove(String.valueOf(packageId)).commit();
    }

    private static PackageInfo read(String value) {
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            PackageInfo info = new PackageInfo();
            // A record without packageId is unreadable; the other fields fall back to "" or 0 when
            // absent.
            info.packageId = json.getLong("packageId");
            info.version = json.optString("version");
            info.dir = json.optString("dir");
            info.fileName = json.optString("fileName");
            info.url = json.optString("url");
            info.size = json.optLong("size");
            info.lastUsed = json.optLong("lastUsed");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
