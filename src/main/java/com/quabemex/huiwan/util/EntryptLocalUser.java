/*
 * writeSDFile stores the four fields as Properties, encrypts them with a fresh random IV and
 * writes the IV followed by the ciphertext; readSDFile reverses those steps. Both methods catch
 * every exception: a failed write only prints the stack trace, and a failed read returns an empty
 * map. Callers should therefore treat an empty map as "no saved user".
 */
package com.quabemex.huiwan.util;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地用户文件: uid, atok, time, usertype 以 AES 加密保存在 SD 卡上, 卸载重装后仍可恢复账号。
 * 文件内容: 16 字节 IV + AES/CBC 加密的 Properties。
 */
public class EntryptLocalUser {
	private static final byte[] KEY = "hw.LocalUser#key".getBytes();
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private static File userFile() {
		return new File(Environment.getExternalStorageDirectory(), ".huiwan/user.dat");
	}

	/**
	 * Properties.setProperty throws on a null value, so any null argument means nothing is
	 * written.
	 */
	public static void writeSDFile(String uid, String atok, String time, String usertype) {
		try {
			Properties props = new Properties();
			props.setProperty(Constact.UID, uid);
			props.setProperty(Constact.ATOK, atok);
			props.setProperty(Constact.TIME, time);
			props.setProperty(Constact.USERTYPE, usertype);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			props.store(plain, null);

			byte[] iv = new byte[16];
			// A new IV for each write makes identical data produce different file bytes; the
			// reader takes the IV from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(plain.toByteArray());

			File file = userFile();
			// Creates the .huiwan folder if needed; the result is ignored, and any failure
			// surfaces when the file is opened.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(iv);
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HashMap<String, String> readSDFile() {
		HashMap<String, String> map = new HashMap<String, String>();
		File file = userFile();
		// A missing file gives an empty map without touching the cipher.
		if (!file.isFile()) {
			return map;
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] b = new byte[1024];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] all = buf.toByteArray();
			Cipher cipher = Cipher.getInstance(CIPHER);
			// A file shorter than 16 bytes makes the IV constructor throw, and wrong or corrupt
			// data fails at doFinal; both land in the catch below.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
			byte[] plain = cipher.doFinal(all, 16, all.length - 16);

			Properties props = new Properties();
			props.load(new ByteArrayInputStream(plain));
			for (String name : props.stringPropertyNames()) {
				map.put(name, props.getProperty(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The catch clears the map, so the caller gets either every stored key or none.
			map.clear();
		}
		return map;
	}
}
