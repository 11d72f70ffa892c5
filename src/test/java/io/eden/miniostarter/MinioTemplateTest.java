/*
 * Boots a context through auto-configuration, injects the MinioTemplate and drives it over real
 * HTTP against a MinIO server at localhost:9000. The tests cover unique name generation under
 * concurrency, public uploads and their bucket policy, private uploads with their info, presigned
 * download links, and existence checks. Every upload comes from the same text/plain multipart
 * file, and downloads are read back byte for byte.
 */
package io.eden.miniostarter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.minio.MinioClient;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InvalidExpiresRangeException;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.HttpUrl;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Runs against the MinIO stand-in from stubs/, through the template that the auto-configuration
 * builds from src/test/resources/application.properties.
 */
@SpringBootTest
class MinioTemplateTest {

    /**
     * Body of every uploaded file; sizes and downloads are compared against it.
     */
    private static final byte[] BYTES = "hello minio".getBytes(StandardCharsets.UTF_8);

    @Autowired
    private MinioTemplate minioTemplate;

    @Test
    void generateFileNameWithHashIdGivesANewNameOnEveryCall() throws Exception {
        MockMultipartFile file = file("C:\\docs\\report.pdf");
        // Each task makes 2000 names from the same file, so any repeat must come from the
        // generator itself.
        Callable<List<String>> task = () -> IntStream.range(0, 2000)
                .mapToObj(i -> minioTemplate.generateFileNameWithHashId(file)).collect(Collectors.toList());
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<String> names = new ArrayList<>();
        // invokeAll waits for both tasks to finish, and get rethrows a failure from either thread.
        for (Future<List<String>> result : pool.invokeAll(List.of(task, task))) {
            names.addAll(result.get());
        }
        pool.shutdown();
        // 2 × 2000 = 4000 distinct names; the pattern shows the Windows directory part is dropped
        // and only the extension is kept.
        assertThat(names).hasSize(4000).doesNotHaveDuplicates().allMatch(name -> name.matches("[A-Za-z0-9]+\\.pdf"));
    }

    @Test
    void uploadFileToPublicReturnsPublicLinkOfExternalServer() throws Exception {
        String url = minioTemplate.uploadFileToPublic(file("hello.txt"), "dir/hello.txt", "public-bucket");

        // The link is the external server URI followed by the bucket and object name.
        assertThat(url).isEqualTo("http://localhost:9000/public-bucket/dir/hello.txt");
        // The read carries no credentials, so it succeeds only because the bucket is publicly
        // readable.
        assertThat(read(url)).isEqualTo(BYTES);
        MinioClient client = minioTemplate.getInternalInstance();
        // The multipart file's content type is stored with the object.
        assertThat(client.statObject("public-bucket", "dir/hello.txt").contentType()).isEqualTo("text/plain");
        assertThat(client.getBucketPolicy("public-bucket")).contains("s3:GetObject", "arn:aws:s3:::public-bucket/*");
    }

    @Test
    void uploadFileToPrivateWithInfoStoresUnderHashIdName() throws Exception {
        // The original name keeps only the last path segment.
        MinioUploadInfo info = minioTemplate.uploadFileToPrivateWithInfo(file("/home/u/report.pdf"), "private-bucket");

        assertThat(info.getFileOriginName()).isEqualTo("report.pdf");
        assertThat(info.getBucketName()).isEqualTo("private-bucket");
        assertThat(minioTemplate.getInternalInstance().statObject("private-bucket", info.getUploadedFileName()).length())
                .isEqualTo(BYTES.length);
    }

    @Test
    void presignedUrlDownloadsUnderOriginalName() throws Exception {
        MinioUploadInfo info = minioTemplate.uploadFileToPrivateWithInfo(file("报告 1.pdf"), "private-bucket");

        String url = minioTemplate.getPresignedObjectUrlFromPrivate(info, 60);
        assertThat(url).startsWith("http://localhost:9000/private-bucket/" + info.getUploadedFileName() + "?");
        // The original name is percent-encoded as UTF-8 with the space as '+', so the download
        // arrives under that name.
        assertThat(HttpUrl.get(url).queryParameter("response-content-disposition"))
                .isEqualTo("attachment;filename=%E6%8A%A5%E5%91%8A+1.pdf");
        assertThat(read(url)).isEqualTo(BYTES);
        assertThat(minioTemplate.getPresignedObjectUrlFromPrivate(info, 60, minioTemplate.getInternalInstance()))
                .startsWith("http://127.0.0.1:9000/private-bucket/");
        // An expiry of 0 is out of range and is rejected before any URL is built.
        assertThrows(InvalidExpiresRangeException.class, () -> minioTemplate.getPresignedObjectUrlFromPrivate(info, 0));
    }

    @Test
    void isFileExistedMatchesStoredNameAndThrowsForMissingBucket() throws Exception {
        String name = minioTemplate.uploadFileToPrivateWithInfo(file("a.txt"), "listed-bucket").getUploadedFileName();

        assertThat(minioTemplate.isFileExisted("listed-bucket", name)).isTrue();
        // A longer name that ends with the stored name is not a match.
        assertThat(minioTemplate.isFileExisted("listed-bucket", "other-" + name)).isFalse();
        // A missing bucket raises an error instead of returning false.
        assertThrows(ErrorResponseException.class, () -> minioTemplate.isFileExisted("no-such-bucket", name));
    }

    private static MockMultipartFile file(String originalName) {
        return new MockMultipartFile("file", originalName, "text/plain", BYTES);
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Both test classes start from this configuration, so the template is built from the test
     * properties.
     */
    @Configuration(proxyBeanMethods = false)
    @EnableAutoConfiguration
    static class Application {
    }
}
