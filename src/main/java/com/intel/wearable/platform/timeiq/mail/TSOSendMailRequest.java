package com.intel.wearable.platform.timeiq.mail;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.List;
import java.util.Map;

/**
 * Asks the cloud's mail service to send a mail to the given addresses.
 */
public class TSOSendMailRequest extends TSOUserIdRequest {

    private List<String> to;
    private List<String> cc;
    private String body;
    private String subject;

    public TSOSendMailRequest() {
    }

    public TSOSendMailRequest(List<String> to, List<String> cc, String body, String subject) {
        this.to = to;
        this.cc = cc;
        this.body = body;
        this.subject = subject;
    }

    public List<String> getTo() {
        return to;
    }

    public List<String> getCc() {
        return cc;
    }

    public String getBody() {
        return body;
    }

    public String getSubject() {
        return subject;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            to = (List<String>) map.get("to");
            cc = (List<String>) map.get("cc");
            body = (String) map.get("body");
            subject = (String) map.get("subject");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put("to", to);
        map.put("cc", cc);
        map.put("body", body);
        map.put("subject", subject);
        return map;
    }
}
