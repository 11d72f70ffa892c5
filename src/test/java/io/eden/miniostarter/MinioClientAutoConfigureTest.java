/*
 * Starts small contexts with a server URI and keys already set, then checks three things: a
 * MinioTemplate bean is built only when io.eden.minio.enabled is true, a template the application
 * defines is used instead of the auto-configured one, and a blank server URI stops startup with
 * the template constructor's message.
 */
package io.eden.miniostarter;

import static org.assertj.core.api.Assertions.assertThat;

import io.eden.miniostarter.properties.MinioProperties;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class MinioClientAutoConfigureTest {

    /**
     * Each withPropertyValues call returns a new runner and leaves this one unchanged, so a
     * property added in one test never leaks into another run.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(MinioTemplateTest.Application.class)
            .withPropertyValues("io.eden.minio.serverUri=http://localhost:9000",
                    "io.eden.minio.accessKey=test-access", "io.eden.minio.secretKey=test-secret");

    @Test
    void templateIsBuiltOnlyWhenEnabled() {
        runner.withPropertyValues("io.eden.minio.enabled=true")
                .run(context -> assertThat(context).hasSingleBean(MinioTemplate.class));
        // Same base runner without the enabled flag, so the template stays off by default.
        runner.run(context -> assertThat(context).doesNotHaveBean(MinioTemplate.class));
    }

    @Test
    void applicationTemplateIsKept() {
        // getBean by type would fail if a second template existed, so isSameAs also proves the
        // auto-configured one backed off.
        runner.withPropertyValues("io.eden.minio.enabled=true").withUserConfiguration(OwnTemplate.class)
                .run(context -> assertThat(context.getBean(MinioTemplate.class))
                        .isSameAs(context.getBean("ownTemplate")));
    }

    @Test
    void blankServerUriStopsStartWithConstructorMessage() {
        // A whitespace-only URI fails the hasText check, which becomes the root cause of the
        // failed start.
        runner.withPropertyValues("io.eden.minio.enabled=true", "io.eden.minio.serverUri= ")
                .run(context -> assertThat(context).getFailure().hasRootCauseMessage("文件服务器地址不能为空"));
    }

    @Configuration(proxyBeanMethods = false)
    static class OwnTemplate {
        @Bean
        MinioTemplate ownTemplate() {
            // Properties are filled by hand rather than bound, so this template ignores the
            // io.eden.minio values.
            MinioProperties prop = new MinioProperties();
            prop.setServerUri("http://own:9000");
            prop.setAccessKey("own-access");
            prop.setSecretKey("own-secret");
            return new MinioTemplate(prop);
        }
    }
}
