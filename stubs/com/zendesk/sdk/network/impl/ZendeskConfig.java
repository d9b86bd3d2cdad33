// Plain stand-in of the Zendesk support SDK (not served here): its configuration and storage. The
// identity is the one set, else an anonymous one (feedback needs no sign-in); a submitted request is
// kept in the request storage (the service's side, in this process) instead of being sent.
package com.zendesk.sdk.network.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum ZendeskConfig {
    INSTANCE;

    private final Storage storage = new Storage();

    public Storage storage() {
        return storage;
    }

    public void setIdentity(String identity) {
        storage.identityStorage.identity = identity;
    }

    public static class Storage {
        private final IdentityStorage identityStorage = new IdentityStorage();
        private final RequestStorage requestStorage = new RequestStorage();

        public IdentityStorage identityStorage() {
            return identityStorage;
        }

        public RequestStorage requestStorage() {
            return requestStorage;
        }
    }

    public static class IdentityStorage {
        private String identity = "anonymous";

        public String getIdentity() {
            return identity;
        }
    }

    /** A feedback request as submitted: subject, description, tags and attached files. */
    public static class Request {
        public final String subject;
        public final String description;
        public final List<String> tags;
        public final List<File> attachments;

        public Request(String subject, String description, List<String> tags, List<File> attachments) {
            this.subject = subject;
            this.description = description;
            this.tags = tags;
            this.attachments = attachments;
        }
    }

    public static class RequestStorage {
        private final List<Request> requests = new ArrayList<>();

        public synchronized void add(Request request) {
            requests.add(request);
        }

        public synchronized List<Request> getRequests() {
            return new ArrayList<>(requests);
        }
    }
}
