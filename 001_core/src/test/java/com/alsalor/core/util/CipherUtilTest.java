/*
 * Checks the keyed encrypt and decrypt round trip in CipherUtil, and what decrypt gives for a
 * wrong key or text that is not hex. It also checks the Ex raised for a missing key, and SHA-256
 * digests as lowercase hex for both a string and a file.
 */
package com.alsalor.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsalor.core.ex.Ex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class CipherUtilTest {

    /**
     * Hex SHA-256 of the text abc, used for both the string and the file check, so both routes
     * must agree.
     */
    private static final String ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    @Test
    public void encryptThenDecryptGivesTextBack() throws Ex {
        String enc = CipherUtil.encrypt("clave secreta", "llave");
        // The cipher text must differ from the input.
        assertNotEquals("clave secreta", enc);
        assertEquals("clave secreta", CipherUtil.decrypt(enc, "llave"));
        // Text with ñ and ú must come back unchanged.
        assertEquals("contraseña ñandú", CipherUtil.decrypt(CipherUtil.encrypt("contraseña ñandú", "llave"), "llave"));
    }

    @Test
    public void wrongKeyOrBadTextDecryptsToNull() throws Ex {
        String enc = CipherUtil.encrypt("clave secreta", "llave");
        // A wrong key gives null rather than an exception.
        assertNull(CipherUtil.decrypt(enc, "otra llave"));
        // Text that is not hex also gives null.
        assertNull(CipherUtil.decrypt("no es hex", "llave"));
    }

    @Test
    public void emptyKeyRaisesEx() {
        // Both null and a key of only spaces count as missing.
        for (String key : new String[]{null, " "}) {
            try {
                CipherUtil.encrypt("texto", key);
                fail("sin llave no debe cifrar");
            } catch (Ex ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains("key"));
            }
        }
    }

    @Test
    public void sha256OfTextAndFile() throws Exception {
        assertEquals(ABC_SHA256, CipherUtil.genSHA256("abc"));
        // los ceros iniciales se conservan
        assertEquals("00328ce57bbc14b33bd6695bc8eb32cdf2fb5f3a7d89ec14a42825e15d39df60", CipherUtil.genSHA256("286"));
        File f = File.createTempFile("sha", ".txt");
        try {
            Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
            // The file holds the same bytes as the string, so its digest must equal ABC_SHA256.
            assertEquals(ABC_SHA256, CipherUtil.genSHA256(f));
        } finally {
            f.delete();
        }
        try {
            // A file that does not exist raises Ex.
            CipherUtil.genSHA256(new File(f.getPath() + ".no"));
            fail("archivo inexistente");
        } catch (Ex ex) {
            // esperado
        }
    }
}
