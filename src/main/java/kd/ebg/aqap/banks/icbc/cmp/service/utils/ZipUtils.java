package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.ZipInputStream;

/**
 * Opens the zip node of a reply: base64 text of a zip file.
 */
public class ZipUtils {

    /** The bytes of the zip's entry; IOException where the text is not the base64 of a zip. */
    public static byte[] unZipandUnbase64(String str) throws IOException {
        byte[] zipped;
        try {
            zipped = Base64.getMimeDecoder().decode(str);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            if (zip.getNextEntry() == null) {
                throw new IOException("not a zip file");
            }
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = zip.read(buffer)) != -1; ) {
                entry.write(buffer, 0, n);
            }
            return entry.toByteArray();
        }
    }
}
