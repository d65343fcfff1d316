// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): the one local
// account it signs in, read from local-account.json beside this file (Graph field names).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalAccount {

    private static final String ACCOUNT_FILE = "/com/facebook/local-account.json";

    public static JSONObject read() throws IOException, JSONException {
        InputStream inputStream = LocalAccount.class.getResourceAsStream(ACCOUNT_FILE);
        if (inputStream == null) {
            throw new IOException("missing " + ACCOUNT_FILE);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            inputStream.close();
        }
    }
}
