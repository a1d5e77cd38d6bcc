/*
 * Encrypts and decrypts strings with AES and Base64. The mn variants build the key from the MD5
 * bytes of mn plus SALT and add SALT to the end of the plaintext. On decryption they keep only the
 * text before the last SALT and return null if none is found. The one-argument encryptDatas uses
 * javax.crypto AES/CBC/PKCS5Padding directly with a fixed key and the shared IV. The private
 * helpers print exceptions instead of throwing them.
 */
package common.android.lib.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	
	public static final String SALT = "929b47df661d423e89f2b694e0b4a744";
	public static final String IV = "&j6948x4#0DK)Fcd";
	
	/**
	 * 加密数据
	 * 
	 * @param mn Mobile Number
	 * @param datas 数据
	 * @return String 加密后的数据
	 */
	public static String encryptDatas(String mn , String datas) {
		String result = null;
		// Null or empty input returns null. For example, "abc" is encrypted as "abc" followed by
		// SALT and then Base64-encoded with DEFAULT flags, which add line breaks.
		if (!TextUtils.isEmpty(datas)) {
			result = Base64.encodeToString(encryptDatasUseBase64(Md5Util.getMD5Bytes(mn+SALT), IV, datas+SALT), Base64.DEFAULT);
		}
		return result;
	}
	
	/**
	 * 加密数据
	 */
	public static String encryptDatas(String datas) {
		String result = null;
		try {
			// This variant takes UTF-8 bytes. The mn variants use the platform default charset
			// through getBytes().
			byte[] en_result = datas.getBytes("utf-8");
			SecretKeySpec key_spec = new SecretKeySpec("1234567890ABCDEF".getBytes(),"AES");  
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
            Cipher m_encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            m_encryptCipher.init(Cipher.ENCRYPT_MODE, key_spec, iv);  
            en_result = m_encryptCipher.doFinal(en_result);  
			result = Base64.encodeToString(en_result, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		} catch (NoSuchPaddingException e) {
		    e.printStackTrace();
		} catch (InvalidKeyException e) {
		    e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
		    e.printStackTrace();
		} catch (BadPaddingException e) {
		    e.printStackTrace();
		}catch (Exception e) {
		    e.printStackTrace();
		}
		
        
        return result;
	}
	
	/**
	 * 解密数据
	 * 
	 * @param mn Mobile Number
	 * @param datas 数据
	 * @return String 解密后的数据
	 */
	public static String decryptDatas(String mn , String datas) {
		String result = null;
		if (!TextUtils.isEmpty(datas)) {
			// The same mn used for encryption must be passed here, or the derived MD5 key differs
			// and decryption fails.
			byte[] origData = Base64.decode(datas.getBytes(), Base64.DEFAULT);
			// If decryption fails, the helper returns an empty string. It contains no SALT, so the
			// method returns null.
			byte[] finalDatas = decryptDatas(Md5Util.getMD5Bytes(mn+SALT), IV, origData).getBytes();
			// lastIndexOf lets the original text contain SALT itself. For example, decrypted "hi"
			// followed by SALT gives index 2 and the result "hi".
			int index = new String(finalDatas).lastIndexOf(SALT);
			if (-1 != index) {
				result = new String(new String(finalDatas).substring(0 , index));
			}
		}
		return result;
	}
	
	/**
	 * 加密数据
	 * @param key key
	 * @param iv iv
	 * @param datas 需要加密的数据
	 * @return String 加密后数据的十六进制字符串
	 */
	private static String encryptDatas(byte[] key , String iv , String datas) {
		byte[] origData = null;
		try {
			AES aes = new AES(key, iv.getBytes());
			origData = aes.encrypt(datas.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return AES.toHexString(origData);
	}
	
	/**
	 * Stream variant: hands the InputStream straight to AES.encrypt and returns raw bytes, or null
	 * on failure.
	 */
	private static byte[] encryptDatas(byte[] key , String iv , InputStream datas) {
		byte[] origData = null;
		try {
			AES aes = new AES(key, iv.getBytes());
			origData = aes.encrypt(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return origData;
	}
	
	/**
	 * Performs no Base64 step itself; the caller encodes the returned bytes, which are null if
	 * encryption threw.
	 */
	private static byte[] encryptDatasUseBase64(byte[] key , String iv , String datas) {
		byte[] origData = null;
		try {
			AES aes = new AES(key, iv.getBytes());
			origData = aes.encrypt(datas.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return origData;
	}
	
	/**
	 * 解密数据
	 */
	private static String decryptDatas(byte[] key , String iv , String datas) {
		byte[] origData = null;
		try {
			AES aes = new AES(key, iv.getBytes());
			origData = aes.decrypt(datas.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return origData == null ? "" : new String(origData);
	}
	
	/**
	 * Byte-array form used by decryptDatas(mn, datas); the plaintext is decoded with the platform
	 * default charset, and the result is "" on failure.
	 */
	private static String decryptDatas(byte[] key , String iv , byte[] datas) {
		byte[] origData = null;
		try {
			AES aes = new AES(key, iv.getBytes());
			origData = aes.decrypt(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return origData == null ? "" : new String(origData);
	}
}
