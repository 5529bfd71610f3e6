// Stand-in for Firebase's FirebaseOptions: holds the ids given to its builder.
package com.google.firebase;

public final class FirebaseOptions {

    private final String projectId;
    private final String gcmSenderId;
    private final String applicationId;

    private FirebaseOptions(Builder b) {
        projectId = b.projectId;
        gcmSenderId = b.gcmSenderId;
        applicationId = b.applicationId;
    }

    public String getProjectId() { return projectId; }

    public String getGcmSenderId() { return gcmSenderId; }

    public String getApplicationId() { return applicationId; }

    public static final class Builder {
        private String projectId;
        private String gcmSenderId;
        private String applicationId;

        public Builder setProjectId(String id) { projectId = id; return this; }

        public Builder setGcmSenderId(String id) { gcmSenderId = id; return this; }

        public Builder setApplicationId(String id) { applicationId = id; return this; }

        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
