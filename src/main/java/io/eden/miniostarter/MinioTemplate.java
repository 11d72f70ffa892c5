/*
 * Wraps MinIO client calls that upload multipart files and build object URLs. The constructor
 * checks and stores the endpoint and credentials. Two lazily built clients live in static fields:
 * an external one for URLs and listing, and an internal one that uploads use when
 * internalServerUri is set. Private uploads rename each file to a Hashids string from a snowflake
 * id. They return a MinioUploadInfo that later feeds presigned download URLs.
 */
package io.eden.miniostarter;

import static io.eden.common.core.CommonAssert.hasText;
import static io.eden.common.core.CommonAssert.notNull;
import static org.apache.commons.io.FilenameUtils.getExtension;
import static org.apache.commons.io.FilenameUtils.getName;

import io.eden.common.core.Hashids;
import io.eden.common.utils.SnowFlakeIdUtils;
import io.eden.miniostarter.properties.MinioProperties;
import io.minio.MinioClient;
import io.minio.Result;
import io.minio.http.Method;
import io.minio.messages.Item;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Component
public class MinioTemplate {

	private static final Logger log = LoggerFactory.getLogger(MinioTemplate.class);

	private String serverUri;

	private String accessKey;

	private String secretKey;
	
	private String internalServerUri;
	
	/**
	 * Static, so every MinioTemplate in the JVM shares it; the first getInstance call fixes its
	 * endpoint and credentials for all of them.
	 */
	private static volatile MinioClient instance;

	/**
	 * Also shared across instances; it stays null while internalServerUri is empty, because
	 * getInternalInstance then delegates to getInstance.
	 */
	private static volatile MinioClient internalInstance;
	
	public MinioTemplate(MinioProperties prop) {
		notNull(prop, "minio 配置不能为空");
		hasText(prop.getServerUri(), "文件服务器地址不能为空");
		hasText(prop.getAccessKey(), "accessKey 不能为空");
		hasText(prop.getSecretKey(), "secretKey 不能为空");
		this.serverUri = trimTrailingSlash(prop.getServerUri());
		this.accessKey = prop.getAccessKey();
		this.secretKey = prop.getSecretKey();
		this.internalServerUri = prop.getInternalServerUri();
	}
	
	/**
	 * 上传文件到公有bucket中
	 * @param file 文件
	 * @param fileName 文件名
	 * @param bucketName bucket名称,不存在自动创建
	 * @return文件完整url地址
	 * @throws Exception 文件上传异常
	 */
	public String uploadFileToPublic(MultipartFile file, String fileName, String bucketName) throws Exception {
		// Uploads use the internal endpoint when one is configured, while the returned URL comes
		// from the external client.
		MinioClient minioClient = getInternalInstance();
		if (!minioClient.bucketExists(bucketName)) {
			minioClient.makeBucket(bucketName);
			// Grants anonymous s3:GetObject on every object in the bucket, but only when this call
			// creates the bucket; an existing bucket keeps its current policy.
			String policy = "{\n"
					+ "  \"Version\":\"2012-10-17\",\n"
					+ "  \"Statement\":[\n"
					+ "    {\n"
					+ "      \"Sid\":\"AddPerm\",\n"
					+ "      \"Effect\":\"Allow\",\n"
					+ "      \"Principal\": \"*\",\n"
					+ "      \"Action\":[\"s3:GetObject\"],\n"
					+ "      \"Resource\":[\"arn:aws:s3:::"+bucketName+"/*\"]\n"
					+ "    }\n"
					+ "  ]\n"
					+ "}";
			minioClient.setBucketPolicy(bucketName, policy);
		}
		// The object key is fileName unchanged, so an existing object under that key is replaced.
		try (InputStream inputStream = file.getInputStream()) {
			minioClient.putObject(bucketName, fileName, inputStream, file.getContentType());
		}
		return getPublicObjectUrl(bucketName, fileName);
	}

	public String generateFileNameWithHashId(MultipartFile file){
		return generateFileUploadInfo(file, null).getUploadedFileName();
	}

	private MinioUploadInfo generateFileUploadInfo(MultipartFile file, final String bucketName){
		// getName drops any directory part sent by the client, e.g. "x/a.pdf" becomes "a.pdf".
		String originalFilename = getName(file.getOriginalFilename());
		String extension = getExtension(originalFilename);
		// Each call draws a fresh snowflake id, so names differ between calls; a file without an
		// extension yields a name ending in a dot.
		String hashId = new Hashids().encodeWithSnowFlake(SnowFlakeIdUtils.INSTANCE.getId());
		String uploadedFileName = hashId + "." + extension;
		return new MinioUploadInfo(originalFilename, uploadedFileName, bucketName);
	}

	/**
	 * 上传文件到私有bucket，并返回重命名后的文件名称
	 */
	public MinioUploadInfo uploadFileToPrivateWithInfo(MultipartFile file, String bucketName) throws Exception {
		// The MinioUploadInfo keeps the original name so that presigned URLs can restore it as the
		// download filename.
		MinioUploadInfo minioUploadInfo = generateFileUploadInfo(file, bucketName);
		MinioClient minioClient = getInternalInstance();
		if (!minioClient.bucketExists(bucketName)) {
			// No policy is set here, unlike the public upload.
			minioClient.makeBucket(bucketName);
		}
		try (InputStream inputStream = file.getInputStream()) {
			minioClient.putObject(bucketName,minioUploadInfo.getUploadedFileName(),inputStream, file.getContentType());
		}
		return minioUploadInfo;
	}

	/**
	 * 获取文件下载地址
	 */
	public String getPresignedObjectUrlFromPrivate(MinioUploadInfo minioUploadInfo, Integer expires) throws Exception{
		return getPresignedObjectUrlFromPrivate(minioUploadInfo.getBucketName(), minioUploadInfo.getUploadedFileName(), minioUploadInfo.getFileOriginName(), expires);
	}

	/**
	 * 通过传入的MinioClient实例获取文件下载地址
	 */
	public String getPresignedObjectUrlFromPrivate(MinioUploadInfo minioUploadInfo, Integer expires, MinioClient client) throws Exception{
		return getPresignedObjectUrlFromPrivate(minioUploadInfo.getBucketName(), minioUploadInfo.getUploadedFileName(), minioUploadInfo.getFileOriginName(), expires, client);
	}

	/**
	 * 获取文件下载地址
	 * @return 获取已上传文件的url地址
	 */
	public String getPresignedObjectUrlFromPrivate(String bucketName, String uploadedFileName, String fileOriginName, Integer expires) throws Exception {
		Map<String, String> reqParams = new HashMap<>();
		// Encoding keeps non-ASCII names valid inside the header value; URLEncoder turns spaces
		// into "+", e.g. "my file.pdf" becomes "my+file.pdf".
		fileOriginName = URLEncoder.encode(fileOriginName, StandardCharsets.UTF_8.name());
		reqParams.put("response-content-disposition", "attachment;filename=" + fileOriginName);
		// Signed with the external client, so the link points at serverUri; expires is passed to
		// MinIO unchanged.
		return getInstance().getPresignedObjectUrl(Method.GET, bucketName, uploadedFileName, expires, reqParams);
	}

	/**
	 * 通过传入的MinioClient实例获取文件下载地址
	 * @return 获取已上传文件的url地址
	 */
	public String getPresignedObjectUrlFromPrivate(String bucketName, String uploadedFileName, String fileOriginName, Integer expires, MinioClient client) throws Exception {
		Map<String, String> reqParams = new HashMap<>();
		fileOriginName = URLEncoder.encode(fileOriginName, StandardCharsets.UTF_8.name());
		reqParams.put("response-content-disposition", "attachment;filename=" + fileOriginName);
		// Signs with the caller's client, whose endpoint decides the URL host.
		return client.getPresignedObjectUrl(Method.GET, bucketName, uploadedFileName, expires, reqParams);
	}

	/**
	 * 提供外网下载操作的MinioClient实例
	 */
	public MinioClient getInstance() throws Exception {
		// Double-checked locking on the MinioClient class object; volatile makes the fully built
		// client visible to threads that skip the lock.
		if (instance == null) {
			synchronized (MinioClient.class) {
				if (instance == null) {
					instance = new MinioClient(serverUri, accessKey, secretKey);
				}
			}
		}
		return instance;
	}

	/**
	 * 提供文件上传时使用的MinioClient实例，如果设置了internalServerUri则使用内网的url地址，否则使用外网
	 */
	public MinioClient getInternalInstance() throws Exception {
		if(StringUtils.isEmpty(internalServerUri)){
			return getInstance();
		}
		// Built lazily on first use without a lock, unlike getInstance.
		if (internalInstance == null) {
			internalInstance = new MinioClient(internalServerUri, accessKey, secretKey);
		}
		return internalInstance;
	}
	
	/**
	 * 根据文件前置信息返回文件的url地址
	 * @param bucketName 桶名称
	 * @param objectName 文件名称
	 */
	public String getPublicObjectUrl(String bucketName, String objectName) throws Exception {
		// Builds an unsigned URL on the external endpoint; anonymous reads need a public-read
		// policy such as the one uploadFileToPublic applies.
		return getInstance().getObjectUrl(bucketName, objectName);
	}

	private static String trimTrailingSlash(String str) {
		return str.endsWith("/") ? str.substring(0, str.length() - 1) : str;
	}

	/**
	 * 查看文件是否存在
	 * @param fileName 文件名（以及文件路径）
	 */
	public boolean isFileExisted(String bucketName, String fileName) throws Exception {
		// Walks the full listing and compares each object name exactly, returning at the first
		// match; an empty bucket gives false, and itemResult.get rethrows listing errors.
		Iterable<Result<Item>> results = getInstance().listObjects(bucketName);
		for (Result<Item> itemResult : results) {
			Item item = itemResult.get();
			if(item.objectName().equals(fileName)){
				return true;
			}
		}
		return false;
	}
}
