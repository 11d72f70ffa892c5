/*
 * Records a generated object name, its bucket and the original filename, which presigned downloads
 * restore as the attachment name.
 */
package io.eden.miniostarter;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MinioUploadInfo implements Serializable {
    private static final long serialVersionUID = 3950624036291282248L;
    private String fileOriginName;
    private String uploadedFileName;
    private String bucketName;
}
