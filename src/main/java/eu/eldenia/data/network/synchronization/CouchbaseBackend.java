/*
 * Declares the HTTP endpoints the sync layer calls, as Retrofit annotations on one interface. They
 * cover fetching sync credentials, a file upload done in steps, a streamed file download and a
 * file validity check. Upload starts by POSTing the total length and continues with PUTs that
 * carry the file id in a header. Every method takes the Authorization header value as its first
 * argument.
 */
package eu.eldenia.data.network.synchronization;

import eu.eldenia.data.couchbase.entity.CouchbaseUser;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface CouchbaseBackend {

  @GET("api/sync")
  Call<CouchbaseUser> getUserCredentials(@Header("Authorization") String authorization);

  /**
   * Sends no body, only the declared total size of the upload in the Upload-Content-Length header.
   */
  @POST("api/upload")
  Call<ResponseBody> postFileId(@Header("Authorization") String authorization,
                                @Header("Upload-Content-Length") long contentLength);

  /**
   * Overload that carries a Content-Range header with the bytes and sets no fixed Accept or
   * Content-Type header.
   */
  @PUT("api/upload")
  Call<ResponseBody> uploadFile(@Header("Authorization") String authorization,
                                @Header("File-Id") String fileId,
                                @Header("Content-Range") String range,
                                @Body RequestBody body);

  /**
   * Sends no body, only the range and file id; note that range comes before fileId here, the
   * reverse of the uploadFile overload.
   */
  @PUT("api/upload")
  @Headers({ "Accept: application/json",
             "Content-Type: application/octet-stream"
           })
  Call<ResponseBody> resumeUpload(@Header("Authorization") String authorization,
                                  @Header("Content-Range") String range,
                                  @Header("File-Id") String fileId);

  /**
   * Differs from the other uploadFile by having no range header and fixed JSON-accept and
   * octet-stream content type headers.
   */
  @PUT("api/upload")
  @Headers({ "Accept: application/json",
             "Content-Type: application/octet-stream"
           })
  Call<ResponseBody> uploadFile(@Header("Authorization") String authorization,
                                @Header("File-Id") String fileId,
                                @Body RequestBody body);

  @Streaming
  @GET("api/file/{fileId}")
  Call<ResponseBody> getFile(@Header("Authorization") String authorization,
                             @Path("fileId") String fileId);

  @GET("api/support/files/{fileId}/validity")
  Call<ResponseBody> validateFile(@Header("Authorization") String authorization,
                                  @Path("fileId") String fileId);

}
