/*
 * Records an audit entry for each lifecycle event of a trigger, once startAudit has registered
 * this object as a listener with the triggers manager. Each callback passes into
 * auditTriggerLifeCycle, which maps the trigger type to an audit label. It adds the place's
 * semantic tag and time range type to place triggers, and the place name to before-leave-to
 * triggers, then hands a TriggerAudit to the audit manager. Only a triggered place trigger carries
 * the current device location, and only removal marks the audit as removed.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerUtils;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggerInner;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

public class TriggerLifeCycleAuditManager implements ITriggerLifeCycleAuditManager, ITriggerLifeCycleListener
{
	/**
	 * Set only by startAudit, so stopAudit must not be called before startAudit has stored a
	 * manager.
	 */
	private ITriggersManagerInner	     m_triggersManagerInner;
	private final IAuditManager		     m_auditManager;
	private final ILocationProvider	     m_locationProvider;
	private final IPlaceRepoModule	     m_placeRepoModule;

	public TriggerLifeCycleAuditManager()
	{
		// Resolves the audit manager, location provider and place repository from the ClassFactory
		// container.
		this(ClassFactory.getInstance().resolve(IAuditManager.class), ClassFactory.getInstance().resolve(ILocationProvider.class),
				ClassFactory.getInstance().resolve(IPlaceRepoModule.class));
	}

	public TriggerLifeCycleAuditManager(IAuditManager auditManager, ILocationProvider locationProvider, IPlaceRepoModule placeRepoModule)
	{
		m_auditManager = auditManager;
		m_locationProvider = locationProvider;
		m_placeRepoModule = placeRepoModule;
	}

	@Override
	public void startAudit(ITriggersManagerInner triggersManager)
	{
		m_triggersManagerInner = triggersManager;
		m_triggersManagerInner.registerForTriggerLifeCycle(this);

	}

	@Override
	public void stopAudit()
	{
		m_triggersManagerInner.unregisterForTriggerLifeCycle(this);
	}

	@Override
	public void onTriggerRegistered(ITriggerInner trigger)
	{
		auditTriggerLifeCycle(trigger, false, null);
	}

	@Override
	public void onTriggerTriggered(ITriggerInner trigger)
	{
		// The location lookup runs only when the trigger's label is PLACE_TRIGGER; every other
		// type is audited with a null location.
		auditTriggerLifeCycle(trigger, false, eAuditLabels.PLACE_TRIGGER == getAuditLabel(trigger) ? getCurrentLocation() : null);
	}

	@Override
	public void onTriggerOverdue(ITriggerInner trigger)
	{
		auditTriggerLifeCycle(trigger, false, null);
	}

	private TSOCoordinate getCurrentLocation()
	{
		// Uses the route provider's user-location accuracy and maximum age; when the provider
		// returns no position data, this method returns null.
		LocationQualityInfo locQuality = new LocationQualityInfo(RouteProviderInnerImpl.USER_LOCATION_ACCURACY, RouteProviderInnerImpl.USER_LOCATION_MAX_AGE);
		ResultData<TSOPosition> tsoPosition = m_locationProvider.getCurrentLocation(locQuality);
		TSOCoordinate currentLocation = null;
		if (tsoPosition.getData() != null) {
			currentLocation = tsoPosition.getData().getCoordinate();
		}
		return currentLocation;
	}

	@Override
	public void onTriggerEnded(ITriggerInner trigger)
	{
		auditTriggerLifeCycle(trigger, false, null);
	}

	@Override
	public void onTriggerRemoved(ITriggerInner trigger)
	{
		// The only callback that passes true, so only removals reach setRemoved.
		auditTriggerLifeCycle(trigger, true, null);
	}

	private void auditTriggerLifeCycle(ITriggerInner trigger, boolean isRemoved, TSOCoordinate location)
	{
		SemanticTag semanticTag = null;
		TimeRangeType timeRangeType = null;
		String placeName = null;

		eAuditLabels auditLabel = getAuditLabel(trigger);
		// A null trigger, or a type missing from getAuditLabel's switch, yields no label, and
		// nothing is audited.
		if (auditLabel != null)
		{
			// The type check guards the cast to PlaceTriggerInner. A failed place lookup leaves
			// the tag null, but the audit is still sent.
			if (eAuditLabels.PLACE_TRIGGER == auditLabel && TriggerType.PLACE == trigger.getType())
			{
				PlaceTriggerInner ptl = (PlaceTriggerInner) trigger;
				semanticTag = getPlaceSemanticTag(ptl);
				timeRangeType = PlaceTriggerUtils.getTimeRangeTypeForPlaceTrigger(ptl);
			}
			else if (eAuditLabels.TIME_TRIGGER == auditLabel && TriggerType.BEFORE_LEAVE_TO == trigger.getType())
			{
				placeName = getPlaceName((TimeTriggerInner) trigger);
			}

			TriggerAudit triggerAudit = new TriggerAudit(trigger, location, semanticTag, timeRangeType, placeName);
			if (isRemoved)
				triggerAudit.setRemoved();
			m_auditManager.audit(triggerAudit, auditLabel);
		}
	}

	private SemanticTag getPlaceSemanticTag(PlaceTriggerInner placeTriggerInner)
	{
		SemanticTag semanticTag = null;
		if (placeTriggerInner != null)
		{
			// The tag stays null unless the lookup succeeds and returns a place.
			ResultData<TSOPlace> result = m_placeRepoModule.getPlace(placeTriggerInner.getPlaceId());
			if (result.isSuccess() && result.getData() != null)
			{
				semanticTag = result.getData().getSemanticTag();
			}
		}
		return semanticTag;
	}

	private String getPlaceName(TimeTriggerInner timeTriggerInner)
	{
		String placeName = null;

		// The name stays null when the lookup fails or returns no place; the audit is still
		// recorded without it.
		ResultData<TSOPlace> result = m_placeRepoModule.getPlace(timeTriggerInner.getPlaceId());
		if (result.isSuccess() && result.getData() != null)
		{
			placeName = result.getData().getName();
		}

		return placeName;
	}

	/**
	 * Maps a trigger type to its audit category. For example, EXACT_TIME, LATER_TODAY and
	 * WHEN_FREE all map to TIME_TRIGGER, and PLACE maps to PLACE_TRIGGER. A type with no case, or
	 * a null trigger, returns null.
	 */
	private eAuditLabels getAuditLabel(ITriggerInner trigger)
	{
		eAuditLabels auditLabel = null;

		if (trigger != null)
		{
			switch (trigger.getType())
			{
				case PLACE:
					auditLabel = eAuditLabels.PLACE_TRIGGER;
					break;
				case WAKE_UP:
					auditLabel = eAuditLabels.WAKE_UP_TRIGGER;
					break;
				case BEFORE_LEAVE_TO:
				case AFTER_MEETING:
				case EXACT_TIME:
				case LATER_TODAY:
				case TIME_RANGE:
				case PART_OF_DAY:
				case WHEN_FREE:
					auditLabel = eAuditLabels.TIME_TRIGGER;
					break;
				case CHARGE:
					auditLabel = eAuditLabels.CHARGE_TRIGGER;
					break;
				case MOT:
					auditLabel = eAuditLabels.MOT_TRIGGER;
					break;
			}

		}

		return auditLabel;
	}
}
