package eu.eldenia;

import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton;
import eu.eldenia.data.network.synchronization.CouchbaseBackend;
import eu.eldenia.data.network.synchronization.FileSyncService;
import eu.eldenia.data.network.synchronization.FileSyncServiceImpl;
import eu.eldenia.data.network.synchronization.FileSyncServiceRef;
import eu.eldenia.data.preferencies.NetworkUrls;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** NetTestApp with the sync service that DeeperApplication.getFileSyncService makes for the signed-in user. */
public class SyncTestApp extends NetTestApp implements FileSyncServiceRef {

    private FileSyncService fileSyncService;

    public DeeperCouchbase getCouchbase() {
        return DeeperCouchbaseSingleton.INSTANCE.get(this);
    }

    public CouchbaseBackend getCouchbaseBackend() {
        return new Retrofit.Builder().client(OkHttpClientBuilder.INSTANCE.create(this).build())
                .addConverterFactory(GsonConverterFactory.create()).baseUrl(NetworkUrls.INSTANCE.getCouchbaseUrl(this))
                .build().create(CouchbaseBackend.class);
    }

    @Override
    public FileSyncService getFileSyncService() {
        if (fileSyncService == null && user != null) {
            fileSyncService = new FileSyncServiceImpl(this, getCouchbase(), getCouchbaseBackend(), user.getToken());
            getCouchbase().setFileSyncService(fileSyncService);
        }
        return fileSyncService;
    }
}
