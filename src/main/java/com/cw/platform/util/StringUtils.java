package com.cw.platform.util;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** null, "" or only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** Byte count as B/KB/MB/GB, e.g. "1.5MB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int u = 0;
        while (size >= 1024 && u < units.length - 1) {
            size /= 1024;
            u++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[u]);
    }

    /** Replaces count characters from start with '*' (clipped to the string). */
    public static String mask(String s, int start, int count) {
        if (s == null) return "";
        int from = Math.max(0, Math.min(start, s.length()));
        int to = Math.max(from, Math.min(from + count, s.length()));
        StringBuilder sb = new StringBuilder(s.substring(0, from));
        for (int i = from; i < to; i++) sb.append('*');
        return sb.append(s.substring(to)).toString();
    }

    /** Keeps head characters at the start and tail at the end, masks the middle. */
    public static String maskMiddle(String s, int head, int tail) {
        if (s == null) return "";
        if (head + tail >= s.length()) return s;
        return mask(s, head, s.length() - head - tail);
    }

    /** 0 when s is not a number. */
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** One random lower-case letter. */
    public static String randomString() {
        return String.valueOf(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
    }
}
