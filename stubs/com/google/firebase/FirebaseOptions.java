/* Stand-in for Firebase's app options (Play services are not on these machines): the values given to the Builder. */
package com.google.firebase;

public class FirebaseOptions {
    private final Builder mValues;

    private FirebaseOptions(Builder values) {
        mValues = values;
    }

    public String getApiKey() { return mValues.mApiKey; }
    public String getApplicationId() { return mValues.mApplicationId; }
    public String getDatabaseUrl() { return mValues.mDatabaseUrl; }
    public String getGcmSenderId() { return mValues.mGcmSenderId; }
    public String getStorageBucket() { return mValues.mStorageBucket; }

    public static class Builder {
        private String mApiKey, mApplicationId, mDatabaseUrl, mGcmSenderId, mStorageBucket;

        public Builder setApiKey(String v) { mApiKey = v; return this; }
        public Builder setApplicationId(String v) { mApplicationId = v; return this; }
        public Builder setDatabaseUrl(String v) { mDatabaseUrl = v; return this; }
        public Builder setGcmSenderId(String v) { mGcmSenderId = v; return this; }
        public Builder setStorageBucket(String v) { mStorageBucket = v; return this; }

        /**
         * Unlike Firebase, build() does not require an application id, and later setter calls
         * still change the built options.
         */
        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
