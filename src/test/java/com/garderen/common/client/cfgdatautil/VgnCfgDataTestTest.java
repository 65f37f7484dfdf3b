/*
 * Runs the config-data command-line check against a fresh cache file and the root path, capturing
 * standard output, then checks the printed report and the file the check leaves behind. The file
 * is read as an 8-byte salt followed by ciphertext. The ciphertext is decrypted with the built-in
 * password, and the resulting XML must hold a plain variable and an encrypted one whose clear
 * value does not appear.
 */
package com.garderen.common.client.cfgdatautil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Job 3: "VgnCfgDataTest <new file> /" passes all its checks and leaves an encrypted file.
public class VgnCfgDataTestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsAllChecksAndCommitsAnEncryptedFile() throws Exception {
        File cache = new File(tmp.getRoot(), "x.cache");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped for an auto-flushing buffer, and the finally block restores it
        // even if main throws, so later tests print normally.
        System.setOut(new PrintStream(out, true));
        try {
            VgnCfgDataTest.main(new String[] {cache.getPath(), "/"});
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        assertTrue(text, text.contains("VgnConfigData Tests Completed."));
        assertFalse(text, text.contains("failed"));

        byte[] raw = Files.readAllBytes(cache.toPath());
        // ISO-8859-1 maps every byte to one char, so this search sees the raw bytes without any
        // decoding errors.
        assertFalse(new String(raw, "ISO-8859-1").contains("CONFIG_CACHEFILE"));
        // salt, then the XML encrypted with the built-in password
        byte[] salt = new byte[8];
        // The data buffer is the file length minus 8, so a file shorter than the salt gives a
        // negative size and the test ends in an exception.
        byte[] data = new byte[raw.length - 8];
        System.arraycopy(raw, 0, salt, 0, 8);
        System.arraycopy(raw, 8, data, 0, data.length);
        byte[] clear = new byte[data.length];
        MutableInteger len = new MutableInteger();
        // A return of 0 is the value the test takes as success; len receives the clear length, and
        // only that many bytes of clear are turned into text.
        assertEquals(0, Cryptography.PB_Decrypt(VgnPassword.GetP0(), data, clear, len, salt));
        String xml = new String(clear, 0, len.getValue());
        assertTrue(xml, xml.contains("<VAR NAME=\"var1\" VALUE=\"value1\""));
        assertTrue(xml, xml.contains("NAME=\"encryptedvar1\""));
        assertFalse(xml, xml.contains("encryptedvalue1"));
    }
}
