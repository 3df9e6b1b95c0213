/*
 * Stateless static helpers for the rest of the program: fixed-width and word-wrapped text, RGB
 * channel extraction, inclusive date and time-of-day range checks, HTTP GET fetches, gzip and AES
 * encoding to Base64, OIB check-digit validation and restarting the process. The only shared state
 * is the two static date formats. Methods call each other only through notNull, getURLContent and
 * the reboot overloads, so they can be used in any order. checkAdminPassword alone opens Swing
 * dialogs and queries users through User.
 */
package rs.nom.dev.ugo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.apache.commons.codec.digest.DigestUtils;

import rs.nom.dev.ugo.models.User;

// Static helpers. The static initialiser must not touch UgoConfig, UgoConfiguration or Language.
public class Utils {

    public static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    public static final DateFormat dateDBFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Utils() {
    }

    public static boolean exists(String s) {
        // True only for a non-null string with at least one non-whitespace character, so "   "
        // counts as absent.
        return s != null && !s.trim().isEmpty();
    }

    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    // fixed-width column: cut or right-padded to n characters
    public static String poravnaj(String s, int n) {
        // Null becomes an empty column, e.g. poravnaj(null, 3) gives three spaces; a negative n
        // makes substring throw.
        s = notNull(s);
        // Longer input is cut, e.g. ("abcdef", 4) gives "abcd"; shorter input is padded, e.g.
        // ("ab", 4) gives "ab  ".
        if (s.length() >= n) {
            return s.substring(0, n);
        }
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.toString();
    }

    // word-wrap to 39 characters; every line ends with a newline
    public static String wrap39(String s) {
        StringBuilder out = new StringBuilder();
        // Each paragraph is wrapped on its own, so existing breaks are kept; split drops trailing
        // empty pieces, so "a\n\n" yields just "a\n", and null or empty input yields a single
        // "\n".
        for (String para : notNull(s).split("\n")) {
            StringBuilder line = new StringBuilder();
            // Splitting on single spaces turns inner runs of spaces into empty words, which are
            // re-joined with one space each, so those runs survive while the line has room.
            for (String word : para.split(" ")) {
                // A word over 39 characters is emitted in 39-character slices on lines of their
                // own, after flushing the partly filled line; e.g. a 90-character word gives two
                // full lines and leaves 12 characters to start the next line.
                while (word.length() > 39) {
                    if (line.length() > 0) {
                        out.append(line).append('\n');
                        line.setLength(0);
                    }
                    out.append(word, 0, 39).append('\n');
                    word = word.substring(39);
                }
                // E.g. a 35-character line and a 4-character word give 35 + 1 + 4 = 40, so the
                // word starts a new line.
                if (line.length() > 0 && line.length() + 1 + word.length() > 39) {
                    out.append(line).append('\n');
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /**
     * Red sits in bits 16 to 23; the mask drops any alpha byte, e.g. 0xFF336699 gives r 51, g 102,
     * b 153.
     */
    public static int r(int color) {
        return (color >> 16) & 255;
    }

    public static int g(int color) {
        return (color >> 8) & 255;
    }

    public static int b(int color) {
        return color & 255;
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().contains("win");
    }

    /**
     * true restarts with id 1 and false with id 2; a null argument throws NullPointerException on
     * unboxing.
     */
    public static void reboot(Boolean isUgo) {
        reboot(isUgo ? 1 : 2);
    }

    // start the program again and leave this one
    public static void reboot(int programId) {
        // The jar paths are relative, so they resolve against the current working directory; any
        // id other than 1 starts Maloprodaja from malo.jar.
        try {
            if (programId == 1) {
                Runtime.getRuntime().exec("java -jar ugo.jar");
            } else {
                Runtime.getRuntime().exec("java -cp malo.jar rs.nom.dev.ugo.gui.Maloprodaja");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when exec failed, and the started process is not waited for.
        System.exit(0);
    }

    // body of a GET, or null on any error
    public static String getURLContent(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take 5 s and each read 10 s; any status other than 200 and any
            // exception, timeouts included, give null. The body is decoded as UTF-8 whatever
            // charset the response declares.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    // -1 on any failure
    public static int getIntURLContent(String url) {
        try {
            // A null body makes trim throw, which lands in the catch like a non-number; e.g. "
            // 42\n" gives 42, while a body of -1 looks the same as a failure.
            return Integer.parseInt(getURLContent(url).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static void createDirectoryIfNeeded(String path) {
        File dir = new File(path);
        // Nothing happens when the path already exists, even as a plain file; the result of mkdirs
        // is ignored.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean isDateBetweenTwoDates(Calendar from, Calendar to, Calendar now) {
        // Both ends are inclusive: now equal to from or to counts as between.
        return !now.before(from) && !now.after(to);
    }

    // HH:mm:ss strings; a range whose end is before its start crosses midnight
    public static boolean isTimeBetweenTwoTime(String from, String to, String now) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        // All three are parsed with one pattern onto the same day and zone, so their millisecond
        // values order like the times; a malformed string throws ParseException.
        long a = f.parse(from).getTime(), b = f.parse(to).getTime(), n = f.parse(now).getTime();
        // A normal range is inclusive at both ends; otherwise it wraps midnight, e.g. 22:00:00 to
        // 06:00:00 holds 23:30:00 and 05:00:00 but not 12:00:00.
        if (a <= b) {
            return n >= a && n <= b;
        }
        return n >= a || n <= b;
    }

    // gzip, then Base64
    public static String compressString(String s) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(s.getBytes(StandardCharsets.UTF_8));
        }
        // Read only after the try block closed the gzip stream, which writes its trailer; reading
        // earlier would give truncated data.
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    // AES-128-CBC keyed by the MD5 of the password; Base64 of IV followed by the cipher text
    public static String encrypt(String data, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // MD5 yields 16 bytes, so the key is AES-128 whatever the password length; the random IV
        // makes two encryptions of one text differ, so a reader takes the first 16 decoded bytes
        // as the IV.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + enc.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(enc, 0, out, 16, enc.length);
        // E.g. 5 bytes of data pad to one 16-byte block; with the IV that is 32 bytes, 44 Base64
        // characters.
        return Base64.getEncoder().encodeToString(out);
    }

    // asks for a password; true only for an administrator's (users.password is the SHA1 of it)
    public static boolean checkAdminPassword() {
        JPasswordField pf = new JPasswordField(15);
        int res = JOptionPane.showConfirmDialog(null, pf, Language.get("Lozinka"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel or closing the dialog returns false without the error message.
        if (res != JOptionPane.OK_OPTION) {
            return false;
        }
        String hash = DigestUtils.sha1Hex(new String(pf.getPassword()));
        // Any level-10 row whose stored value equals the lowercase hex SHA-1 of the typed text
        // grants access.
        if (User.findFirst("user_level_id = 10 AND password = ?", hash) != null) {
            return true;
        }
        JOptionPane.showMessageDialog(null, Language.get("Pogrešna lozinka"));
        return false;
    }

    // Croatian OIB: 11 digits, ISO 7064 MOD 11,10 check digit
    public static boolean isValidOIB(String oib) {
        // Without the UNICODE flag \d matches ASCII digits only, so charAt(i) - '0' below stays
        // within 0 to 9.
        if (oib == null || !oib.matches("\\d{11}")) {
            return false;
        }
        int a = 10;
        // a stays between 1 and 10 before doubling, so it is never 0 after the modulo. For first
        // digits 1234567890, a runs 2, 8, 2, 1, 1, 3, 9, 3, 4, 8, giving check digit 11 - 8 = 3,
        // so 12345678903 is valid.
        for (int i = 0; i < 10; i++) {
            a = (a + (oib.charAt(i) - '0')) % 10;
            if (a == 0) {
                a = 10;
            }
            a = (a * 2) % 11;
        }
        int check = 11 - a;
        // 11 - a ranges over 1 to 10, and 10 maps to check digit 0.
        if (check == 10) {
            check = 0;
        }
        return check == oib.charAt(10) - '0';
    }

    // leading digits of a print-protocol fragment (after any separator such as ':'), 0 when there are none
    public static int atoi(String s) {
        // Strips any leading run of characters that are neither digits nor signs, e.g. "Q:-12 x"
        // becomes "-12 x" and returns -12.
        s = notNull(s).trim().replaceFirst("^[^0-9+-]+", "");
        int i = 0;
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            i++;
        }
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        try {
            // An empty prefix, a lone sign or a value beyond int range makes parseInt throw, so
            // all of them return 0.
            return Integer.parseInt(s.substring(0, i));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte[] hexStringToByteArray(String s) {
        // An odd-length string drops its last character; "ff" gives byte -1, and a non-hex pair
        // throws NumberFormatException.
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
