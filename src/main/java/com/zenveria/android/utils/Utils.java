/*
 * Static helpers shared across the app. They cover conversion between epoch milliseconds and date
 * text, reading and copying streams, XML parsing, and parsing text into numbers, colors and
 * booleans. They also build SQL lists, encode hex and URLs, pack enums into bit sets, compute
 * bitmap scaling, and serialize string maps. Most methods work only on their arguments, but the
 * date helpers share two static SimpleDateFormat instances, and the instance methods
 * getFormattedDate and reconnectNetwork need the IZenveria field that the constructor fills by
 * injection. Several helpers work as pairs: encodeString with decodeString, enumToBitSet with
 * bitToEnumSet, serialize with deserializeToMap, and calculateScaleRatio feeding
 * scaleBitmapProportionally.
 */
package com.zenveria.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TimeFormatException;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import com.google.gson.annotations.SerializedName;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.AbstractConsumableElement;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.utils.io.DirectByteArrayOutputStream;
import com.zenveria.android.utils.io.DirectByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.WillClose;
import javax.inject.Inject;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;

import okhttp3.Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Utils {
    private static final Logger L = Logger.getLogger(Utils.class);

    /**
     * 86,400,000 milliseconds; the product is computed in int arithmetic, which fits, and is then
     * widened to long.
     */
    public static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

    public static final long MILLIS_IN_MINUTE = 60 * 1000;

    public static final long MINUTES_IN_DAY = 24 * 60;

    /**
     * Binary megabyte (1,048,576 bytes), unlike long2Mb, which divides by powers of 1000.
     */
    public static final long BYTES_IN_MB = 1024 * 1024;

    /**
     * The trailing Z is a quoted literal, not a zone field, so the text carries no offset and
     * every formatter using this pattern sets its own time zone to UTC or GMT.
     */
    private static final String UTC_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Two-digit-year date in the device's default time zone, used by getFormattedDate for
     * timestamps outside the last 24 hours; the fixed UK locale keeps the output independent of
     * the device language.
     */
    private static final SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("MM/dd/yy", Locale.UK);

    /**
     * Shared by timestampToGmtUtc and parseGmtUtcToTimestamp, so formatting and parsing use the
     * same pattern and zone.
     */
    private static final SimpleDateFormat gmtFormatter = new SimpleDateFormat(UTC_DATE_PATTERN, Locale.UK);

    static {
        // Without this the formatter would use the default zone while still writing the literal Z.
        gmtFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Inject
    transient IZenveria app; // this field is transient so not to be serialized

    public Utils() {
        // Fills app from the application component; getFormattedDate and reconnectNetwork
        // dereference it, so they need an instance built through this constructor.
        Zenveria.getComponent().inject(this);
    }

    /**
     * Simple name only, so classes with the same name in different packages get the same tag.
     */
    public static String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    /**
     * Zero is treated as no time and gives null rather than the epoch. A fresh formatter is built
     * per call, producing yyyy-MM-ddTHH:mm:ssZ in UTC.
     */
    public static String timestampToUtc(long time) {
        if (time == 0) {
            return null;
        }
        final SimpleDateFormat utcFormatter = new SimpleDateFormat(UTC_DATE_PATTERN, Locale.UK);
        utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormatter.format(time);
    }

    /**
     * Unlike timestampToUtc, zero is formatted as the epoch; an ArrayIndexOutOfBoundsException
     * from the shared formatter is logged and turned into an empty string.
     */
    public static String timestampToGmtUtc(long d) {
        try {
            return gmtFormatter.format(d);
        } catch (ArrayIndexOutOfBoundsException e) {
            L.e("Failed to parse date " + d + " " + e);
            return "";
        }
    }

    /**
     * Inverse of timestampToGmtUtc: null, empty or unparseable text all give 0, with parse errors
     * logged, so a failure looks the same as the epoch.
     */
    public static long parseGmtUtcToTimestamp(String s) {
        long result = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                Date date = gmtFormatter.parse(s);
                result = date.getTime();
            } catch (ParseException e) {
                L.e(e);
            }
        }
        return result;
    }

    /**
     * Accepts either decimal epoch milliseconds, so "1500" gives 1500, or an RFC 3339 date read as
     * GMT through parseUtcToGMTTimestamp; null or empty gives 0.
     */
    public static long parseTimeString(String time) {

        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        long l;

        if (TextUtils.isDigitsOnly(time)) {
            l = Long.valueOf(time);
        } else {
            l = Utils.parseUtcToGMTTimestamp(time);
        }

        return l;
    }

    /**
     * @return timestamp for UTC date string
     */
    public static long parseUtcToTimestamp(String s) {
        return parseUtcForTimezone(s, TimeZone.getDefault());
    }

    /**
     * @return timestamp for UTC date string as if it was in GMT timezone
     */
    public static long parseUtcToGMTTimestamp(String s) {
        return parseUtcForTimezone(s, TimeZone.getTimeZone("GMT"));
    }

    /**
     * Time.parse3339 fills wall-clock fields, which are then set on a Calendar for the given zone,
     * so the same fields yield different instants for different zones. Empty text gives 0, and a
     * TimeFormatException is logged and also gives 0.
     */
    private static long parseUtcForTimezone(String date, TimeZone zone) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            Calendar calendar = Calendar.getInstance(zone);
            Time time = new Time();
            time.parse3339(date);
            // Time.month and Calendar.MONTH are both zero-based, so the month passes through
            // unchanged.
            calendar.set(time.year, time.month, time.monthDay, time.hour, time.minute, time.second);
            return calendar.getTime().getTime();
        } catch (TimeFormatException tfe) {
            L.w(tfe);
            return 0;
        }
    }

    /**
     * Uses decimal units, 1000 per Kb and 1,000,000 per Mb, truncating remainders: 2,345,678 gives
     * Mb 2 and Kb 345, so "2 Mb 345 Kb"; below one million only Kb is shown, so 999 gives "0 Kb".
     */
    public static String long2Mb(long value) {
        int Mb, Kb;
        if (value < 1000000) {
            Kb = (int) (value / 1000);
            Mb = 0;
        } else {
            Mb = (int) (value / 1000000);
            Kb = (int) ((value % 1000000) / 1000);
        }
        StringBuffer sb = new StringBuffer(0);
        if (Mb > 0) {
            sb.append(Mb).append(" Mb ");
        }
        sb.append(Kb).append(" Kb");
        return sb.toString();
    }

    /**
     * Formats in GMT, so near midnight the day can differ from the local calendar day.
     */
    public static String getGmtDateToYearMonthDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(time);
    }

    public String getFormattedDate(Long timestamp) {
        return timestamp != null ? getFormattedDate(timestamp.longValue()) : "";
    }

    /**
     * Timestamps within the last 24 hours become relative text built from string resources; zero
     * gives an empty string, and older or future timestamps use the MM/dd/yy formatter.
     */
    public String getFormattedDate(long timestamp) {
        if (timestamp == 0) {
            return "";
        }

        String dateResult = "";
        long differenceTime = System.currentTimeMillis() - timestamp;
        // Both bounds matter: a future timestamp has a negative difference and falls through to
        // the absolute date.
        if ((differenceTime < MILLIS_IN_DAY) && (differenceTime > 0)) {
            // Whole hours, truncated: 90 minutes gives 1 and the singular resource, 3 hours 59
            // minutes gives "3 " plus the plural resource.
            long hCount = (int) (differenceTime / (MILLIS_IN_MINUTE * 60));
            if (hCount == 0) {
                // Under one hour, minutes are shown instead; 45 minutes gives "45 " plus the
                // plural resource, and 0 minutes also takes the plural form.
                long minCount = (int) (differenceTime / MILLIS_IN_MINUTE);
                dateResult += minCount == 1 ? app.getString(R.string.minute_ago) : minCount + " " + app.getString(R.string.minutes_ago);
            } else {
                dateResult += hCount == 1 ? app.getString(R.string.hour_ago) : hCount + " " + app.getString(R.string.hours_ago);
            }
        } else {
            Time time = new Time(Time.getCurrentTimezone());
            time.set(timestamp);
            // Any formatting exception is swallowed and yields an empty string.
            try {
                dateResult = simpleDateFormatter.format(new Date(timestamp));
            } catch (Exception e) {
                dateResult = "";
            }
        }
        return dateResult;
    }

    @Deprecated
    public static String getPdfDir(Document document) {
        // No separator is added between the storage root, FILE_PATH_PDFS and the slug; only the
        // user segment is escaped, and the path ends with a slash.
        return Environment.getExternalStorageDirectory() + Zenveria.FILE_PATH_PDFS + document.contentSourceSlug + "/" + escapeFileName(document.getUser()) + "/";
    }

    @Deprecated
    public static String getPdfFileName(Document document) {
        return Hasher.getHashFromString(document.slug) + ".pdf";
    }

    /**
     * Only colons are replaced, each with an underscore; null returns null.
     */
    public static String escapeFileName(String userName) {
        if (userName != null) {
            return userName.replace(":", "_");
        }
        return null;
    }

    /**
     * Strips the fragment, then the query, then the directory part, and returns the text after the
     * last dot, without the dot. For "docs/report.v2.pdf?dl=1#p3" the steps give
     * "docs/report.v2.pdf", then "report.v2.pdf", and the result "pdf". No dot, or empty input,
     * gives "".
     */
    public static String getFileExtension(String href) {
        if (!TextUtils.isEmpty(href)) {
            // Cut the hash if necessary
            int sharp = href.lastIndexOf('#');
            // Position must be greater than zero, so a '#' or '?' at index 0 is left in place.
            if (sharp > 0) {
                href = href.substring(0, sharp);
            }
            // Cut the query parameters
            int question = href.lastIndexOf('?');
            if (question > 0) {
                href = href.substring(0, question);
            }
            // Cut the URL path if necessary
            int pos = href.lastIndexOf('/');
            // A leading slash is also removed here; a trailing slash leaves an empty name and the
            // result "".
            if (pos >= 0) {
                href = href.substring(pos + 1);
            }
            if (!TextUtils.isEmpty(href)) {
                pos = href.lastIndexOf('.');
                if (pos >= 0) {
                    return href.substring(pos + 1);
                }
            }
        }
        return "";
    }

    /**
     * Removes only the last extension: "a.tar.gz" gives "a.tar", ".profile" gives "", and a name
     * without a dot is returned unchanged.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int dotPosition = fileName.lastIndexOf('.');
        return dotPosition >= 0 ? fileName.substring(0, dotPosition) : fileName;
    }

    /**
     * Takes the extension without its dot, as getFileExtension returns it; MimeTypeMap gives null
     * for an unknown extension.
     */
    public static String getMimeTypeFromExtension(String extension) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        return map.getMimeTypeFromExtension(extension);
    }

    /**
     * The FileInputStream is closed by the stream overload, including when reading fails.
     */
    public static DirectByteBuffer readFully(File file) throws IOException {
        return readFully(new FileInputStream(file));
    }

    /**
     * Copies in 8 KB chunks into a DirectByteArrayOutputStream, which is itself returned as the
     * DirectByteBuffer; the input stream is closed in every case.
     */
    public static @WillClose
    DirectByteBuffer readFully(InputStream is) throws IOException {
        try {
            DirectByteArrayOutputStream baos = new DirectByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            return baos;
        } finally {
            is.close();
        }
    }

    /**
     * Decodes as UTF-8, reading 4,096 chars at a time, and closes the given stream whether or not
     * decoding succeeds.
     */
    public static @WillClose
    String readUtf8Text(InputStream is) throws IOException {
        try {
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4 * 1024];
            int count;
            while ((count = isr.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            return builder.toString();
        } finally {
            is.close();
        }
    }

    /**
     * Read a single line from a stream.
     *
     * @param is open stream
     * @return string line or null
     */
    public static String readUtf8Line(InputStream is) throws IOException {
        // Reads one byte at a time, so nothing past the newline is consumed and the rest stays in
        // the stream for the next call.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
        int b;
        // The newline ends the line and is dropped, while a preceding '\r' is kept; end of stream
        // (-1) also stops the loop.
        while ((b = is.read()) != '\n' && b >= 0) {
            baos.write(b);
        }
        // An empty line and end of stream both return null. Bytes are decoded only after the whole
        // line is collected, so multibyte UTF-8 characters are never split.
        return baos.size() != 0 ? new String(baos.toByteArray(), "UTF-8") : null;
    }

    public static long writeResponseToOutput(Response response, OutputStream outputStream) throws IOException {
        // Neither the response nor the output stream is closed here; the caller keeps both.
        return copyStream(response.body().byteStream(), outputStream, 8 * 1024, null);
    }

    /**
     * Returns the number of bytes written. After each chunk the listener, if any, gets the chunk
     * size and running total; a listener can stop the copy by throwing InterruptedIOException,
     * which propagates with both streams left open.
     */
    public static long copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long totalBytes = 0;
        int bytesRead;
        while (-1 != (bytesRead = inputStream.read(buffer, 0, bufferSize))) {
            outputStream.write(buffer, 0, bytesRead);
            totalBytes += bytesRead;
            if (listener != null) {
                listener.onProgress(bytesRead, totalBytes);
            }
        }
        return totalBytes;
    }

    /**
     * Called after every chunk; throwing InterruptedIOException aborts copyStream.
     */
    public interface ProgressListener {
        void onProgress(int bytesRead, long totalTransferred) throws InterruptedIOException;
    }

    /**
     * Null-tolerant close that logs an IOException as a warning instead of throwing, so it can sit
     * in finally blocks.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                L.w(e);
            }
        }
    }

    /**
     * Closes the response body; a null response is ignored.
     */
    public static void close(Response response) {
        if (response != null) {
            close(response.body());
        }
    }

    /**
     * Always closes the stream afterwards, even if parsing throws.
     */
    public static @WillClose
    void parseXml(InputStream is, DefaultHandler handler) throws SAXException, IOException {
        parseXml(is, handler, true);
    }

    /**
     * Feeds the stream to the SAX handler as UTF-8; when closeInputStream is true the stream is
     * closed even on failure, otherwise the caller keeps it.
     */
    public static void parseXml(InputStream is, DefaultHandler handler, boolean closeInputStream) throws SAXException, IOException {
        try {
            Xml.parse(is, Xml.Encoding.UTF_8, handler);
        } finally {
            if (closeInputStream) {
                close(is);
            }
        }
    }

    /**
     * Appends {key=value,...} with nested Bundles formatted recursively, so a bundle holding a=1
     * and b={c=2} prints as {a=1,b={c=2}}; a null bundle prints as null at any depth. Key order
     * follows keySet.
     */
    public static void formatBundle(Bundle bundle, StringBuilder sb) {
        if (bundle == null) {
            sb.append("null");
            return;
        }
        sb.append('{');
        // True until the first key is written, so commas go only between entries.
        boolean started = true;
        for (String k : bundle.keySet()) {
            if (started) {
                started = false;
            } else {
                sb.append(',');
            }
            sb.append(k).append('=');
            Object v = bundle.get(k);
            if (v instanceof Bundle) {
                formatBundle((Bundle) v, sb);
            } else {
                sb.append(v);
            }
        }
        sb.append('}');
    }

    public static String formatBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        formatBundle(bundle, sb);
        return sb.toString();
    }

    /**
     * Iterates with moveToNext from the cursor's current position, so a caller wanting every row
     * passes it positioned before the first row, and it ends past the last row. Output is the
     * column-name array, then one comma-separated line per row.
     */
    public static String toString(Cursor c) {
        StringBuilder sb = new StringBuilder();
        final int totalColumns = c.getColumnCount();

        sb.append(Arrays.toString(c.getColumnNames()));
        while (c.moveToNext()) {
            sb.append('\n');
            for (int i = 0; i < totalColumns; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(c.getString(i));
            }
        }
        return sb.toString();
    }

    /**
     * ["a","b"] with ", " and escapeSQL gives 'a', 'b', since appendEscapedSQLString quotes each
     * item. An empty collection gives ""; the delimiter is added whenever the builder already
     * holds text.
     */
    public static String join(Collection<String> items, String delimiter, boolean escapeSQL) {
        if (items.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }

            if (escapeSQL) {
                DatabaseUtils.appendEscapedSQLString(sb, item);
            } else {
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * A delimiter goes before an item only when the formatter reported writing the previous one.
     * Returns false only for an empty collection, even if the formatter wrote nothing.
     */
    public static <T> boolean append(StringBuilder sb, Collection<T> items, String delimiter, ToStringProcessor<T> formatter) {
        final int count = items.size();
        if (count == 0) {
            return false; // no items have been found
        }

        boolean alreadyPresent = false;
        for (T item : items) {
            if (alreadyPresent) {
                sb.append(delimiter);
            }
            alreadyPresent = formatter.toString(item, sb);
        }
        return true; // some items have been found
    }

    /**
     * Like join, but appends to an existing builder and tracks delimiters with its own flag, so
     * text already in the builder does not cause a leading delimiter.
     */
    public static <T> boolean append(StringBuilder builder, Collection<String> items, String divider, boolean escapeSQL) {
        final int count = items.size();
        if (count == 0) {
            return false; // no items have been found
        }

        boolean alreadyPresent = false;
        for (String item : items) {
            if (alreadyPresent) {
                builder.append(divider);
            }

            if (escapeSQL) {
                DatabaseUtils.appendEscapedSQLString(builder, item);
            } else {
                builder.append(item);
            }
            alreadyPresent = true;
        }
        return true; // some items have been found
    }

    /**
     * Null, empty or non-integer text gives defaultValue: "42" gives 42, "4.2" gives the default.
     */
    public static int parseInt(String v, int defaultValue) {
        if ((v == null) || (v.length() == 0)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same contract as parseInt for floats; "1e3" parses to 1000.0.
     */
    public static float parseFloat(String v, float defaultValue) {
        try {
            if ((v == null) || (v.length() == 0)) {
                return defaultValue;
            }
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Each of the four 0 to 1 values is scaled by 255 and truncated: "1 0.5 0 1" gives red 255,
     * green 127, blue 0, alpha 255. Fewer than four parts or a bad number raise a runtime
     * exception that is caught and gives defaultColor.
     */
    public static int parseColor(String rgba, int defaultColor) {
        if (TextUtils.isEmpty(rgba)) {
            return defaultColor;
        }
        try {
            // CSS format: red green blue alpha (0 = transparent, 1 = opaque)
            String[] parts = rgba.trim().split(" ", 4);
            return Color.argb(
                (int) (Float.parseFloat(parts[3]) * 255),
                (int) (Float.parseFloat(parts[0]) * 255),
                (int) (Float.parseFloat(parts[1]) * 255),
                (int) (Float.parseFloat(parts[2]) * 255));
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    /**
     * Case-insensitive: yes, true and on give true; no, false and off give false; anything else,
     * including null, gives defaultValue.
     */
    public static boolean parseBoolean(String v, boolean defaultValue) {
        if (v != null) {
            if ("yes".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v)) {
                return true;
            } else if ("no".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v) || "off".equalsIgnoreCase(v)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * Maps each column to its column() name, keeping order.
     */
    public static String[] getColumnNames(IDatabaseManager.Column... columns) {
        final int count = columns.length;
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = columns[i].column();
        }
        return result;
    }

    /**
     * Percent-encodes only +, :, ; and %, leaving every other character as is: "a+b:50%" becomes
     * "a%2Bb%3A50%25". Escaping '%' and '+' lets decodeString restore the text, since URLDecoder
     * would otherwise read '+' as a space and a bare '%' as an escape.
     */
    public static void encodeString(String s, StringBuilder sb) {
        final int count = s.length();
        for (int i = 0; i < count; i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '+':
                    sb.append("%2B");
                    break;
                case ':':
                    sb.append("%3A");
                    break;
                case ';':
                    sb.append("%3B");
                    break;
                case '%':
                    sb.append("%25");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
    }

    public static String encodeString(String s) {
        StringBuilder sb = new StringBuilder();
        encodeString(s, sb);
        return sb.toString();
    }

    /**
     * URL-decodes as UTF-8, turning '+' into a space and %XX sequences into bytes; UTF-8 is a
     * required charset in Java, so the wrapped exception does not occur in practice.
     */
    public static String decodeString(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes contents depth first, since File.delete removes only empty directories. Nested
     * directories are always removed, and the given folder only when removeSelf is true. listFiles
     * returns null for a non-directory or an I/O error, leaving the contents untouched, and delete
     * results are not checked.
     */
    public static void cleanupDirectory(File folder, boolean removeSelf) {
        File[] list = folder.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File item = list[i];
                if (item.isDirectory()) {
                    cleanupDirectory(item, true);
                } else {
                    item.delete();
                }
            }
        }
        if (removeSelf) {
            folder.delete();
        }
    }

    /**
     * Sets one bit per element at its ordinal: a set holding ordinals 0 and 2 gives binary 101,
     * that is 5.
     */
    public static long enumToBitSet(java.util.Set<? extends Enum<?>> set) {
        if (set.isEmpty()) {
            return 0;
        }

        long result = 0;
        for (Enum<?> item : set) {
            result |= (1 << item.ordinal());
        }
        return result;
    }

    /**
     * Reverses enumToBitSet: bit i selects the constant at ordinal i, so 5 gives the constants at
     * ordinals 0 and 2, and zero gives an empty set.
     */
    public static <T extends Enum<T>> java.util.Set<T> bitToEnumSet(long value, Class<T> clazz) {
        EnumSet<T> result = EnumSet.noneOf(clazz);
        if (value != 0) {
            T[] items = clazz.getEnumConstants();
            for (int i = 0; i < items.length; i++) {
                if ((value & (1 << i)) != 0) {
                    result.add(items[i]);
                }
            }
        }
        return result;
    }

    /**
     * Returns the same instance when it already fits, otherwise a filtered copy scaled with
     * calculateScaleRatio: 4000x3000 within 1000x1000 gets 0.25 and becomes 1000x750. Null returns
     * null.
     */
    public static Bitmap scaleBitmapProportionally(Bitmap bitmap, int maxWidth, int maxHeight) {

        if (bitmap == null) {
            return null;
        }

        int srcWidth = bitmap.getWidth(), srcHeight = bitmap.getHeight();

        if (srcWidth <= maxWidth && srcHeight <= maxHeight) {
            return bitmap;
        } else {

            float scalingFactor = calculateScaleRatio(srcWidth, srcHeight, maxWidth, maxHeight);

            return Bitmap.createScaledBitmap(bitmap, Math.round(srcWidth * scalingFactor), Math.round(srcHeight * scalingFactor), true);
        }
    }

    /**
     * Null or empty gives ""; the builder is sized to two characters per byte.
     */
    public static String toHex(byte[] data) {
        if ((data == null) || (data.length == 0)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        toHex(data, sb);
        return sb.toString();
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. The & 0xF masks are needed
     * because bytes are sign-extended: 0xAF is stored as -81, the shift leaves 0x0FFFFFFA, and the
     * mask gives 10, written 'a', then the low nibble 15, written 'f'.
     */
    public static void toHex(byte[] bin, StringBuilder sb) {
        if ((bin == null) || (bin.length == 0)) {
            return;
        }
        int c, i, j;
        for (i = 0; i < bin.length; i++) {
            c = (bin[i] >>> 4) & 0xF;
            for (j = 0; j < 2; j++) {
                if ((c >= 0) && (c <= 9)) {
                    c = '0' + c;
                    sb.append((char) c);
                } else {
                    c = 'a' + c - 10;
                    sb.append((char) c);
                }
                // Reloads c with the low nibble for the second pass.
                c = bin[i] & 0xF;
            }
        }
    }

    /**
     * Same digits as toHex in a char array of twice the length, but null or empty input gives null
     * rather than an empty result.
     */
    public static char[] toHexCharArray(byte[] bin) {
        if ((bin == null) || (bin.length == 0)) {
            return null;
        }
        int c, j;
        char[] result = new char[bin.length * 2];
        int cursor = 0;
        for (byte b : bin) {
            c = (b >>> 4) & 0xF;
            for (j = 0; j < 2; j++) {
                if ((c >= 0) && (c <= 9)) {
                    c = '0' + c;
                    result[cursor++]= (char) c;
                } else {
                    c = 'a' + c - 10;
                    result[cursor++]= (char) c;
                }
                c = b & 0xF;
            }
        }
        return result;
    }

    public static void preventRunningOnMainThread() {
    }

    public static void ensureRunningOnMainThread() {
    }

    /**
     * Returns an IOException unchanged and wraps anything else as the cause, so any failure can
     * leave through an IOException signature.
     */
    public static IOException newIOException(Throwable e) {
        return e instanceof IOException ? (IOException) e : new IOException(e);
    }

    /**
     * Scans back from the end over any mix of '\r' and '\n'. "abc\r\n" stops at index 2, pos
     * becomes 3 and the result is "abc"; all-newline input gives ""; input with no trailing
     * newline, or empty input, is returned as the same instance.
     */
    public static String removeTrailingNewlines(String input) {
        final int length = input.length();
        final int limit = length - 1;
        int pos = limit;
        while (pos >= 0) {
            char c = input.charAt(pos);
            if ((c == '\r') || (c == '\n')) {
                pos--;
            } else {
                break;
            }
        }
        pos++;
        return (pos <= limit) ? input.substring(0, pos) : input;
    }

    /**
     * Debug text H:M:S D/M without zero padding; Calendar.MONTH is zero-based, so January prints
     * as month 0.
     */
    public static String toString(Calendar calendar) {
        StringBuilder sb = new StringBuilder();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        sb.append(h).append(':').append(m).append(':').append(s).
            append(' ').append(day).append('/').append(month);
        return sb.toString();
    }

    /**
     * Prefers the web site URL and falls back to getBestUrl(true) when it is empty. The body is
     * two line breaks then "title: url", the subject is the title, and a chooser is shown; any
     * failure starting it is logged rather than thrown.
     */
    public static void generateEmail(Context context, AbstractConsumableElement consumable) {
        String title = consumable.getTitle();
        String value = consumable.getWebSiteUrl();
        if (TextUtils.isEmpty(value)) {
            value = consumable.getBestUrl(true);
        }
        String SLASH_N = System.getProperty("line.separator");
        String text = SLASH_N + SLASH_N + title + ": " + value + SLASH_N;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("plain/text").
            putExtra(Intent.EXTRA_TEXT, text).
            putExtra(Intent.EXTRA_SUBJECT, title);
        try {
            intent = Intent.createChooser(intent, context.getString(R.string.ca_email_emaillink));
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Reads versionName for the app's own package; a NameNotFoundException is rethrown unchecked.
     */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null-tolerant equality in which two nulls count as equal.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Like equal, but false whenever a is null, even when b is null too.
     */
    public static boolean equalNotNull(Object a, Object b) {
        return (a != null) && (a == b || a.equals(b));
    }

    /**
     * Exact negation of equal.
     */
    public static boolean notEqual(Object a, Object b) {
        return a != b && (a == null || !a.equals(b));
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return (items != null) && (items.size() > 0);
    }

    /**
     * Null counts as empty in all these checks.
     */
    public static boolean isEmpty(Collection<?> items) {
        return (items == null) || (items.size() == 0);
    }

    public static boolean isNotEmpty(Map<?, ?> items) {
        return (items != null) && (items.size() > 0);
    }

    public static boolean isEmpty(Map<?, ?> items) {
        return (items == null) || (items.size() == 0);
    }

    public static boolean isNotEmpty(Object[] items) {
        return (items != null) && (items.length > 0);
    }

    /**
     * Form-encodes as UTF-8, so spaces become '+'; null and empty strings are returned unchanged.
     */
    public static String urlEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverse of urlEncode with the same passthrough for null and empty strings.
     */
    public static String urlDecode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * name is a MessageFormat pattern filled with a per-factory counter starting at 1:
     * "loader-{0}" names threads loader-1, loader-2 and so on. MessageFormat formats the number
     * with locale grouping, so in English locales the thousandth thread is named loader-1,000.
     */
    public static ThreadFactory newThreadFactory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, MessageFormat.format(name, counter.incrementAndGet()));
            }
        };
    }

    /**
     * Lets the value type be inferred at the call site.
     */
    public static <T extends Enum<T>, V> EnumMap<T, V> newEnumMap(Class<T> keyType) {
        return new EnumMap<T, V>(keyType);
    }

    /**
     * Returns a power-of-two decode sample size. For 4000x3000 with 500x500 requested, the halves
     * are 2000 and 1500; the loop doubles to 2, then 4, and stops because 2000/4 is not above 500.
     * Then 4000/4 = 1000 is within 2048, so the result is 4. An image already within the request
     * gives 1.
     */
    public static int calculateInSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight, boolean strictCounts) {
        if ((imageHeight > reqHeight) || (imageWidth > reqWidth)) {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            int inSampleSize = 1;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).
            int dimension = Math.max(imageWidth, imageHeight);

            // Keep the larger sampled dimension at most 2048
            while ((dimension / inSampleSize) > 2048) {
                // For 10000x100 with 5000x50 requested, the first loop stops at 1, since 5000 is
                // not above 5000, and this loop doubles to 8, because 10000/8 = 1250.
                inSampleSize *= 2;
            }

            return inSampleSize;
        }
        return 1;
    }

    public static String getSerializedName(Enum<?> e) {
        return getSerializedName(e, false);
    }

    /**
     * Looks up the public static field that backs the constant by name() and returns its Gson
     * SerializedName value when present; otherwise returns name(), lowercased with Locale.US if
     * asked. The lowercase flag never applies to annotated names.
     */
    public static String getSerializedName(Enum<?> e, boolean lowerCase) {
        String result = e.name();
        try {
            Field field = e.getClass().getField(result);
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            if (serializedName != null) {
                return serializedName.value();
            }
        } catch (NoSuchFieldException ex) {
            throw new RuntimeException(ex);
        }
        if (lowerCase) {
            return result.toLowerCase(Locale.US);
        }
        return result;
    }

    /**
     * The delimiter goes before the value whenever the builder already holds text, so the builder
     * should contain only the list being built. quote wraps the value in single quotes as given.
     */
    public static void append(StringBuilder sb, String value, String delimiter, boolean quote) {
        if (sb.length() > 0) {
            sb.append(delimiter);
        }
        if (quote) {
            sb.append('\'').append(value).append('\'');
        } else {
            sb.append(value);
        }
    }

    /**
     * Same delimiter rule as the String overload, for a number.
     */
    public static void append(StringBuilder sb, long value, String delimiter) {
        if (sb.length() > 0) {
            sb.append(delimiter);
        }
        sb.append(value);
    }

    public static String toString(Attributes attributes) {
        StringBuilder sb = new StringBuilder();
        toString(attributes, sb);
        return sb.toString();
    }

    /**
     * Writes localName=value pairs separated by '\r' and returns the attribute count; with no
     * attributes nothing is written and 0 is returned.
     */
    public static int toString(Attributes attributes, StringBuilder sb) {
        final int count = attributes.getLength();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append('\r');
            }
            sb.append(attributes.getLocalName(i)).append('=').append(attributes.getValue(i));
        }
        return count;
    }

    /**
     * Same result as equal, with both arguments of one type.
     */
    public static <T> boolean isEqualsOrBothNull(T a, T b) {
        return (a == b) || ((a != null) && a.equals(b));
    }

    /**
     * True when the map is null or empty, or every list in it is null or empty; {a=[], b=null}
     * counts as empty.
     */
    public static <T, E> boolean isMapOfListsEmpty(Map<T, List<E>> map) {
        if ((map == null) || map.isEmpty()) {
            return true;
        }

        int count = 0;
        for (List<E> list : map.values()) {
            count += ((list != null) ? list.size() : 0);
        }
        return count == 0;
    }

    /**
     * Here Z is the zone field, so UTC prints as +0000 right after the minutes, with no seconds,
     * unlike UTC_DATE_PATTERN. The default locale is used.
     */
    @Deprecated
    public static String convertTimeToISO(long time) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        df.setTimeZone(tz);
        return df.format(new Date(time));
    }

    /**
     * Compares dot-separated numeric segments and returns -1, 0 or 1. "1.2.10" against "1.2.9"
     * first differs at index 2, and 10 > 9 gives 1. When one version is a prefix of the other, the
     * longer one wins, so "1.2" against "1.2.0" gives -1. A non-numeric segment at the first
     * difference throws NumberFormatException.
     */
    public static Integer versionCompare(String versionX, String versionY) {
        String[] thisParts = versionX.split("\\.");
        String[] thatParts = versionY.split("\\.");
        int i = 0;
        while ((i < thisParts.length) && (i < thatParts.length) && thisParts[i].equals(thatParts[i])) {
            i++;
        }
        if ((i < thisParts.length) && (i < thatParts.length)) {
            Integer diff = Integer.valueOf(thisParts[i]).compareTo(Integer.valueOf(thatParts[i]));
            return Integer.signum(diff);
        }
        return Integer.signum(thisParts.length - thatParts.length);
    }

    /**
     * Uses Java serialization and returns null if an IOException occurs.
     */
    public static byte[] serialize(Map<String, String> map) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
            objectOut.writeObject(map);
            objectOut.close();
            // The bytes are taken after the object stream is closed, which flushes its buffered
            // data; taking them earlier could miss bytes.
            byteOut.close();
            return byteOut.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads back bytes produced by serialize; an I/O or class-lookup failure returns null. The
     * cast is unchecked, so entry types are not verified here.
     */
    public static Map<String, String> deserializeToMap(byte[] inputData) {
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(inputData);
            ObjectInputStream objectIn = new ObjectInputStream(byteIn);

            Map<String, String> map = (Map<String, String>) objectIn.readObject();
            objectIn.close();
            byteIn.close();
            return map;
        } catch (
            ClassNotFoundException | IOException e
            ) {
            return null;
        }
    }

    /**
     * Acts only when Wi-Fi was on: it turns Wi-Fi off, waits 2 seconds, turns it back on and waits
     * 5 more, blocking the calling thread for about 7 seconds. An interrupt during either wait is
     * logged and the sequence continues.
     */
    public void reconnectNetwork() {
        L.w("Network reconnect started");
        Utils.preventRunningOnMainThread();

        // Needs the injected app; the Wi-Fi service is taken from its application context.
        final WifiManager wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final boolean wasWiFiEnabled = wifiManager.isWifiEnabled();
        if (wasWiFiEnabled) {
            wifiManager.setWifiEnabled(false);
            L.w("Network wifi disabled");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                L.w(e);
            }
            wifiManager.setWifiEnabled(true);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                L.w(e);
            }
            L.w("Network wifi enabled");
        }
    }

    /**
     * Returns 1 when the source fits. Otherwise it returns the smaller of the two ratios, so both
     * sides fit: 4000x3000 into 1000x1000 gives 0.25 for width and 0.333 for height, hence 0.25.
     */
    public static float calculateScaleRatio(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        if (srcHeight <= maxHeight && srcWidth <= maxWidth) {
            return 1;
        }

        // Determine how much to scale down the image
        final float widthRatio = (float) maxWidth / srcWidth;
        final float heightRatio = (float) maxHeight / srcHeight;

        // Preserve aspect ratio
        return (widthRatio < heightRatio) ? widthRatio : heightRatio;
    }

    /**
     * Implementations append one item and return true only if they wrote something, which decides
     * whether append places a delimiter before the next item.
     */
    public interface ToStringProcessor<T> {
        boolean toString(T from, StringBuilder to);
    }
}
