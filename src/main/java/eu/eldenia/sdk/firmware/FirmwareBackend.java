/*
 * Retrofit interface that fetches, per product type, either the firmware and bootloader version
 * strings or their base64 payloads, with an optional Authorization header. The constants name the
 * JSON fields the download service reads.
 */
package eu.eldenia.sdk.firmware;

import android.support.annotation.Keep;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/** Backend to communicate with the firmware resources. */
@Keep
public interface FirmwareBackend {
  String END_POINT = "https://api.vendor.example/fw/";

  String JSON_KEY_DATA = "data";
  String JSON_KEY_APPLICATION_VERSION = "applicationVersion";
  String JSON_KEY_BOOTLOADER_VERSION = "bootloaderVersion";
  String JSON_KEY_APPLICATION = "application";
  String JSON_KEY_BOOTLOADER = "bootloader";

  @GET("firmwares/{productType}/data")
  Call<Map> getData(@Path("productType") String productType);

  /**
   * Same request as the overload above, with the token sent as the Authorization header; the
   * service uses this form whenever its token is non-null.
   */
  @GET("firmwares/{productType}/data")
  Call<Map> getData(@Header("Authorization") String token, @Path("productType") String productType);

  @GET("firmwares/{productType}/versions")
  Call<Map> getVersions(@Path("productType") String productType);

  @GET("firmwares/{productType}/versions")
  Call<Map> getVersions(@Header("Authorization") String token, @Path("productType") String productType);
}
