/*
 * Provides hashing, AES and fixed naming constants as static helpers. md5 and encrypt turn a
 * string or byte array into a lowercase hex digest through a shared hex formatter. fileMd5 streams
 * a file through MD5. aesEncrypt and aesDecrypt pair AES/ECB/PKCS5Padding with Android Base64 so
 * ciphertext travels as text. Failures are reported through ErrorUtils or LogUtil, not thrown:
 * hashing helpers return null (or "" in encryptionMD5), and AES helpers return "".
 */
package com.renrovan.framework.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.error.ErrorUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static final String TAG = "sdkTgs.eus";

    /**
     * Null or whitespace-only input yields null. Otherwise the UTF-8 bytes are hashed with the
     * algorithm name "md5", which MessageDigest resolves case-insensitively.
     */
    public static String md5(String string) {
        return encrypt(string, "md5");
    }

    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit bytes to two characters. For example, 0x07 gives "7", which
                // becomes "07", so a 16-byte digest always yields 32 characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return md5StrBuff.toString();
    }

    /**
     * Returns null if MD5 is unavailable, the file cannot be opened or a read fails. The stream is
     * closed in finally only after opening succeeded.
     */
    public static String fileMd5(String file) {
        InputStream fis;
        byte[] buffer = new byte[8192];
        int read;
        MessageDigest digester;

        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }

        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }

        try {
            // read returns -1 at end of stream, ending the loop. The data is fed in chunks of up
            // to 8192 bytes, so memory use does not grow with file size.
            while ((read = fis.read(buffer)) > 0) {
                digester.update(buffer, 0, read);
            }

            byte[] md5 = digester.digest();

            return hex(md5);
        } catch (IOException e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                ErrorUtils.printExceptionInfo(e);
            }
        }
    }

    /**
     * A null or empty array returns null without hashing. A blank algorithm name falls back to
     * MD5, and an unknown name is caught, so the result stays null.
     */
    public static String encrypt(byte[] in, String digestFunc) {
        String reStr = null;
        if (in != null && in.length != 0) {
            if (digestFunc == null || digestFunc.trim().length() == 0) {
                digestFunc = "MD5";
            }
            try {
                MessageDigest md = MessageDigest.getInstance(digestFunc);
                md.reset();
                md.update(in);
                byte[] bt_arr = md.digest();
                reStr = hex(bt_arr);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        }

        return reStr;
    }

    private static String hex(byte[] arr) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arr.length; i++) {
            // Because & binds tighter than |, the byte is masked to 0–255 and then given a 0x100
            // bit. toHexString then always yields three digits, and the last two are kept. For
            // example, 0x0A becomes 0x10A, then "10a", then "0a".
            sb.append(Integer.toHexString(arr[i] & 0xFF | 0x100).substring(1, 3));
        }

        return sb.toString();
    }

    private static String encrypt(String in, String digestFunc) {
        if (in != null && in.trim().length() != 0) {
            try {
                return encrypt(in.getBytes("UTF-8"), digestFunc);
            } catch (UnsupportedEncodingException e) {
                ErrorUtils.printExceptionInfo(e);
                return null;
            }
        }
        return null;
    }


    /**
     * The key is the default-charset bytes of keyStr. It must be 16, 24 or 32 bytes, or init
     * throws and "" is returned. Base64.DEFAULT output includes line breaks.
     */
    public static String aesEncrypt(String contentStr, String keyStr) {

        if (TextUtils.isEmpty(keyStr)) {
            LogUtil.d(LogType.ERROR, TAG, "asek empty error");
            return "";
        }
        byte[] encryptStr = null;
        try {
            byte[] keyBytes = keyStr.getBytes();
            byte[] input = contentStr.getBytes();
            SecretKeySpec skey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            encryptStr = cipher.doFinal(input);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }

        if (encryptStr == null) {
            return "";
        }

        return Base64.encodeToString(encryptStr, Base64.DEFAULT);
    }

    public static String aesDecrypt(String base64StrContent, String keyStr) {

        if (TextUtils.isEmpty(keyStr)) {
            LogUtil.d(LogType.ERROR, TAG, "asdk empty error");
            return "";
        }

        byte[] decryptStr = null;

        try {
            byte[] keyBytes = keyStr.getBytes();
            // Expects text from aesEncrypt with the same key. Bad Base64, a wrong key or bad
            // padding all end in "".
            byte[] input = Base64.decode(base64StrContent, Base64.DEFAULT);
            SecretKeySpec skey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            decryptStr = cipher.doFinal(input);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }

        if (decryptStr == null) {
            return "";
        }

        return new String(decryptStr);
    }

    /*****get factory info*******/
    public static String getFactoryPrefix() {
        return FactoryConfig.factoryPrefix;
    }

    public static String getFactoryMiddle() {
        return FactoryConfig.factoryMiddle;
    }

    public static String getFactorySuffix() {
        return FactoryConfig.factoryName;
    }

    public static String getConfigXmlName() {
        return FactoryConfig.configXmlName;
    }

    public static String getSplashPrefix() {
        return FactoryConfig.splashPrefix;
    }

    public static String getIconDir() {
        return FactoryConfig.iconDir;
    }

    /**
     * Holds compile-time string constants exposed through the static getters above.
     * getFactorySuffix returns factoryName.
     */
    public class FactoryConfig{
        public static final String factoryPrefix = "com.renrovan.framework.channel.";
        public static final String factoryMiddle = "_hu_ccn_";
        public static final String factoryName = ".Factory";
        public static final String configXmlName = "tgscfg.xml";
        public static final String splashPrefix = "ic_splash_";
        public static final String iconDir = "drawable";
    }

}
