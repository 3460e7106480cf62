package standin;

/*
 * Stand-in for the fingerprint RD service app (a device that can't be had here): answers a
 * capture's PID_OPTIONS with a PID_DATA XML.
 */

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RdService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RdService() {
    }

    public static String capture(String pidOptionsXml) {
        Matcher opts = Pattern.compile("<Opts\\b([^>]*)>").matcher(pidOptionsXml == null ? "" : pidOptionsXml);
        String fCount = opts.find() ? attr(opts.group(1), "fCount") : null;
        if (fCount == null || fCount.isEmpty() || fCount.equals("0")) {
            return "<PidData><Resp errCode=\"710\" errInfo=\"Invalid PID_OPTIONS\"/></PidData>";
        }
        String attrs = opts.group(1);
        String fType = orDefault(attr(attrs, "fType"), "0");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        String ci = new SimpleDateFormat("yyyyMMdd", Locale.US).format(expiry.getTime());
        // Skey, Hmac and Data hold random Base64 bytes, and nmPoints, qScore and the device fields
        // are random or fixed. A real RD service fills these from an actual fingerprint capture
        // and its own encryption and device identity.
        return "<PidData>"
                + "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + fCount + "\" fType=\"" + fType
                + "\" nmPoints=\"" + (30 + RANDOM.nextInt(30)) + "\" qScore=\"" + (60 + RANDOM.nextInt(35)) + "\"/>"
                + "<DeviceInfo dpId=\"STANDIN\" rdsId=\"STANDIN.RD\" rdsVer=\"1.0\" dc=\"" + UUID.randomUUID()
                + "\" mi=\"STANDIN\" mc=\"" + random(64) + "\"/>"
                + "<Skey ci=\"" + ci + "\">" + random(256) + "</Skey>"
                + "<Hmac>" + random(48) + "</Hmac>"
                + "<Data type=\"X\">" + random(512) + "</Data>"
                + "</PidData>";
    }

    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }
}
