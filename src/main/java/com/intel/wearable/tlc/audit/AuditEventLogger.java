/*
 * Adapts the SDK's external-audit provider interface to a Mixpanel instance. The no-argument
 * constructor takes the Android context from the IPlatformServices resolved through ClassFactory
 * and uses the token string resource. Each auditEvent call then becomes one tracked Mixpanel
 * event. getAuditLabels limits delivery to four TLC labels, getProviderId reports Mixpanel's
 * distinct id, and getProviderType reports MIXPANEL.
 */
package com.intel.wearable.tlc.audit;

import android.content.Context;

import com.intel.wearable.platform.timeiq.common.audit.ExternalAuditProviderType;
import com.intel.wearable.platform.timeiq.common.audit.IExternalAuditProvider;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.tlc.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sends the program's audit events to Mixpanel (its endpoints are the manifest's settings). The
 * SDK's audit manager hands it the records of the labels it names.
 */
public class AuditEventLogger implements IExternalAuditProvider {

    private final MixpanelAPI mixpanel;

    public AuditEventLogger() {
        // IPlatformServices must be resolvable from ClassFactory when this constructor runs. Its
        // getContext result is cast to an Android Context.
        this((Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext(), null);
    }

    /**
     * @param token the Mixpanel project token, null for the program's setting
     */
    public AuditEventLogger(Context context, String token) {
        // The application context is passed to Mixpanel, so the Mixpanel instance does not keep a
        // reference to the caller's activity or service.
        mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), token != null ? token : context.getString(R.string.phone_mixpanel_token));
    }

    @Override
    public String getProviderId() {
        return mixpanel.getDistinctId();
    }

    @Override
    public Set<eAuditLabels> getAuditLabels() {
        return EnumSet.of(eAuditLabels.TLC_APP_FLOWS, eAuditLabels.TLC_SYNC_PLACES_AUDIT, eAuditLabels.TLC_NOTIFICATION, eAuditLabels.TLC_SETTINGS);
    }

    @Override
    public ExternalAuditProviderType getProviderType() {
        return ExternalAuditProviderType.MIXPANEL;
    }

    /**
     * The event is named by its "Action Name" property, else by the record's label.
     */
    @Override
    public void auditEvent(TSOAuditObject auditObject, Map<String, Object> additionalProperties) {
        // A null map is replaced by an empty one, so trackMap always receives a map. A non-null
        // map is the caller's own object and is passed on unchanged.
        Map<String, Object> properties = additionalProperties != null ? additionalProperties : new HashMap<String, Object>();
        Object actionName = properties.get("Action Name");
        // For example, properties holding "Action Name" = "Snooze" give the event "Snooze".
        // Without that key, a record with a collection alias gives the alias's name(). A null
        // record or a null alias gives "Audit".
        String eventName = actionName != null ? actionName.toString()
                : (auditObject != null && auditObject.getCollectionAlias() != null ? auditObject.getCollectionAlias().name() : "Audit");
        mixpanel.trackMap(eventName, properties);
    }
}
