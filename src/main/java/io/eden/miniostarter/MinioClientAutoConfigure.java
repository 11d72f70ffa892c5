/*
 * Contributes a MinioTemplate bean built from the MinioProperties bound under the io.eden.minio
 * prefix. The bean is created only when MinioTemplate is on the classpath and
 * io.eden.minio.enabled equals "true".
 */
package io.eden.miniostarter;

import static io.eden.miniostarter.MinioConstants.MINIO_CLIENT_PREFIX;

import io.eden.miniostarter.properties.MinioProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(MinioTemplate.class)
@EnableConfigurationProperties({MinioProperties.class})
public class MinioClientAutoConfigure {

    @Autowired
    private MinioProperties properties;

    @Bean
    @ConditionalOnMissingBean // 如果当前环境中已经有我想要配置的bean,就不进行实例化，直接使用环境中的
    @ConditionalOnProperty(name = "enabled", prefix = MINIO_CLIENT_PREFIX, havingValue = "true")
    MinioTemplate minioClientService() {
        // The constructor runs CommonAssert checks on serverUri, accessKey and secretKey before it
        // stores them.
        return new MinioTemplate(properties);
    }

}
