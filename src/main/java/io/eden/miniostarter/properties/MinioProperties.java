/*
 * Binds the io.eden.minio settings for MinioTemplate, whose constructor requires serverUri,
 * accessKey and secretKey to have text.
 */
package io.eden.miniostarter.properties;

import static io.eden.miniostarter.MinioConstants.MINIO_CLIENT_PREFIX;

import java.io.Serializable;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = MINIO_CLIENT_PREFIX)
@Data
public class MinioProperties implements Serializable {
    private static final long serialVersionUID = -1924540576864490706L;
    private String serverUri;
    private String accessKey;
    private String secretKey;
    
    /**
     * Optional; when it is empty, uploads use the serverUri client instead.
     */
    private String internalServerUri;

}
