package com.dailypedia.dbFileDownload;

import retrofit2.Retrofit;

public class ApiClient {
    // The database file server's address; the system property db.server.url overrides it.
    private static final String BASE_URL = "http://localhost:8089/";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        // Built once on first call; a db.server.url set after that has no effect on this client.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("db.server.url", BASE_URL))
                    .build();
        }
        return retrofit;
    }
}
