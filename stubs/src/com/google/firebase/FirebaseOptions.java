// Stand-in for Firebase's FirebaseOptions: holds the ids given to its builder.
package com.google.firebase;

public final class FirebaseOptions {

    final String projectId;
    final String gcmSenderId;
    final String applicationId;

    private FirebaseOptions(Builder b) {
        projectId = b.projectId;
        gcmSenderId = b.gcmSenderId;
        applicationId = b.applicationId;
    }

    public static final class Builder {
        private String projectId;
        private String gcmSenderId;
        private String applicationId;

        public Builder setProjectId(String id) { projectId = id; return this; }

        public Builder setGcmSenderId(String id) { gcmSenderId = id; return this; }

        public Builder setApplicationId(String id) { applicationId = id; return this; }

        /**
         * Firebase rejects a missing application id here, but this build checks nothing.
         */
        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
