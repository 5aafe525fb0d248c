/*
 * Keeps one random UUID per app install in private SharedPreferences: the first constructor stores
 * it, and later ones read the same value back.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 取不到设备号时使用的设备 UUID：第一次随机生成并保存在 SharedPreferences 中，以后返回同一个值
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "dod_device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Locking on the class keeps two threads from each generating and storing a different UUID
		// on first use.
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
			} else {
				uuid = UUID.randomUUID();
				// commit() writes synchronously, so the value is on disk before the lock is
				// released.
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
