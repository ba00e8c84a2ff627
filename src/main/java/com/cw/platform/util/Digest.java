package com.cw.platform.util;

/** 64-bit FNV-1a hash, used to name cache files after their URLs. */
public class Digest {

    public static long hash(byte[] data) {
        long h = 0xcbf29ce484222325L;
        for (byte b : data) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return h;
    }
}
