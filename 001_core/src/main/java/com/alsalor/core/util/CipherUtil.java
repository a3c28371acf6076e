package com.alsalor.core.util;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Clase para la aplicacion de algoritmos de cifrado de datos.
 *
 */
public class CipherUtil {

    /**
     * Cifra el string recibido utilizando la llave de cifrado.
     *
     * @param strToEncrypt cadena a cifrar.
     * @return cadena cifrada.
     * @throws Ex
     */
    public static String encrypt(String strToEncrypt) throws Ex {
        SistemConfig sc = ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);
        return encrypt(strToEncrypt, sc.getKey());
    }

    public static String encrypt(String strToEncrypt, String keystr) throws Ex {
        try {
            if (keystr == null || keystr.trim().isEmpty()) {
                throw new Ex("No se especifico la key para el cifrado de datos en sistem.json");
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = genKeyAESCompatible(keystr);

            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));
            return DatatypeConverter.printHexBinary(encrypted);
        } catch (Ex e) {
            throw e;
        } catch (Exception e) {
            throw new Ex("Error al intentar encriptar claves, contactese con un administrador", e, true);
        }

    }

    /**
     * Descifra el string recibido utilizando la llave de cifrado.
     *
     * @param strToDecrypt cadena a descifrar.
     * @return String desifrado o nulo en caso de no poder decrifrarlo debido a
     * un error.
     * @throws com.alsalor.core.ex.Ex
     */
    public static String decrypt(String strToDecrypt) throws Ex {
        SistemConfig sc = ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);
        return decrypt(strToDecrypt, sc.getKey());
    }

    /**
     * Descifra el string recibido utilizando la llave de cifrado.
     *
     * @param strToDecrypt cadena a descifrar.
     * @return String desifrado o nulo en caso de no poder decrifrarlo debido a
     * un error.
     */
    public static String decrypt(String strToDecrypt, String keystr) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            byte[] key = genKeyAESCompatible(keystr);
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(DatatypeConverter.parseHexBinary(strToDecrypt)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Genera un hash (se utiliza la longitud de clave de 16 ) para poder cifrar
     * y descifrar de forma simetrica una cadena de caracteres, a partir de una
     * llave simple.
     *
     * @param keystr String correspondiente a la clave para generar el hash.
     * @return Hash/byte[] correspondiente a la llave generada.
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    private static byte[] genKeyAESCompatible(String keystr) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] key;
        key = keystr.getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        key = sha.digest(key);
        key = Arrays.copyOf(key, 16);
        return key;
    }

    /**
     * Genera el SHA256 de la cadena recibida.
     *
     * @param input Cadena a generar el hash.
     * @return Hash generado.
     */
    public static String genSHA256(String input) throws Ex {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();

            digest.update(input.getBytes("utf8"));
            hash = String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
            throw new Ex("Error al generar el hash SHA256 del string", e, true);
        }

        return hash;
    }

    /**
     * Genera el SHA256 del contenido del archivo.
     *
     * @param input Archivo a generar el hash.
     * @return Hash generado.
     */
    public static String genSHA256(File input) throws Ex {
        String hash = null;
        try (InputStream in = new FileInputStream(input)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();

            byte[] block = new byte[4096];
            int length;
            while ((length = in.read(block)) > 0) {
                digest.update(block, 0, length);
            }
            hash = String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
            throw new Ex("Error al generar el hash SHA256 del archivo", e, true);
        }
        return hash;
    }
}
