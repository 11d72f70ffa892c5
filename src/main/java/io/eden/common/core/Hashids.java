package io.eden.common.core;

/**
 * 将雪花 id 编码为只含字母和数字的短字符串
 */
public class Hashids {

    private static final org.hashids.Hashids HASHIDS = new org.hashids.Hashids();

    /**
     * 编码雪花 id；org.hashids 的 encode 不接受大于 2^53 的数，所以以十六进制整体交给 encodeHex
     */
    public String encodeWithSnowFlake(long id) {
        return HASHIDS.encodeHex(Long.toHexString(id));
    }

}
