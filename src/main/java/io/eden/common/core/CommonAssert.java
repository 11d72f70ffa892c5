/*
 * Argument checks that delegate to Spring's Assert, so a failed check throws
 * IllegalArgumentException carrying the caller's message.
 */
package io.eden.common.core;

import org.springframework.util.Assert;

/**
 * 参数校验工具，校验失败时抛出带有给定信息的 IllegalArgumentException
 */
public final class CommonAssert {

    private CommonAssert() {
        // Throwing here also blocks creation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 对象不能为 null
     */
    public static void notNull(Object object, String message) {
        Assert.notNull(object, message);
    }

    /**
     * 字符串不能为 null、空串或只含空白
     */
    public static void hasText(String text, String message) {
        Assert.hasText(text, message);
    }

}
