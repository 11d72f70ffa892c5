package io.eden.common.core;

/**
 * 将雪花 id 编码为只含字母和数字的短字符串
 */
public class Hashids {

    private final org.hashids.Hashids hashids = new org.hashids.Hashids();

    /**
     * 编码雪花 id；org.hashids 的 encode 不接受大于 2^53 的数，所以以十六进制整体交给 encodeHex
     */
    public String encodeWithSnowFlake(long id) {
        return hashids.encodeHex(Long.toHexString(id));
    }

}
