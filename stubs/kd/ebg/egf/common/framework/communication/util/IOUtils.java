// Stand-in for the gateway platform (stubs/): whole messages in the context charset.
package kd.ebg.egf.common.framework.communication.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.EBContext;

public class IOUtils {
    public static void sendFully(OutputStream os, String message) throws IOException {
        os.write(message.getBytes(EBContext.getContext().getCharsetName()));
        os.flush();
    }

    public static String readFully(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), EBContext.getContext().getCharsetName());
    }
}
