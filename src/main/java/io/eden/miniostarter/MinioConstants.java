/*
 * Holds shared constants, chiefly the property prefix used for binding and the enabled flag; the
 * class cannot be instantiated.
 */
package io.eden.miniostarter;

public final class MinioConstants {

    private MinioConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
    
    public static final String MINIO_CLIENT_PREFIX = "io.eden.minio";
    
    public static final long DATACENTER_ID = 3l;
    
    public static final long MACHINE_CODE = 1L;
    
}
