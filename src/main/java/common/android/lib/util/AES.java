package common.android.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding 加解密 */
public class AES {

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public AES(byte[] key, byte[] iv) {
		this.key = new SecretKeySpec(key, "AES");
		this.iv = new IvParameterSpec(iv);
	}

	private byte[] doFinal(int mode, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher.doFinal(data);
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] encrypt(InputStream in) throws GeneralSecurityException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return encrypt(out.toByteArray());
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
