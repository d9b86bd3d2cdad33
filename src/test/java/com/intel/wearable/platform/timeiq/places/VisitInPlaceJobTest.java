package com.intel.wearable.platform.timeiq.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeZoneResolverMock;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ManualPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.datatypes.VipMongoEntry;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VipModuleRes;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlaceConfidence;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.IVisitDetectionModule;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.utils.VipLogic;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The user's place gets a visit: fused locations at the place the user set as home start a visit there (the visit-in-place state machine), and leaving ends it. */
public class VisitInPlaceJobTest {
	private static final double LAT = 32.1700, LON = 34.8400;

	@After
	public void tearDown() {
		ManualPlacesModule.dispose();
		ClassFactory.getInstance().clearAll();
	}

	@Test
	public void fusedLocationsAtHomeGiveAVisitThere() {
		long t = 1_700_000_000_000L;
		EnginesTestSupport support = new EnginesTestSupport(t);
		EnginesTestSupport.standIn(IAuthorizationManager.class, Collections.<String, Object>singletonMap("getUserInfo", new TSOUserInfo("dana@example.com", "dana")));
		for (Class<?> absent : new Class<?>[] {IPlacesEngine.class, IVisitDetectionModule.class, IResourceManager.class, ISensorsEngine.class}) {
			EnginesTestSupport.absent(absent);
		}
		EnginesTestSupport.memoryDaos(ManualPlace.class, DetectedPlace.class);
		ManualPlacesModule.init();
		ClassFactory cf = ClassFactory.getInstance();
		cf.register(IPlaceRepoModule.class, PlaceRepoModule.class);
		cf.register(IPlaceRepo.class, PlaceRepo.class);
		PlaceID home = cf.resolve(IPlaceRepo.class).setHome(new TSOPlace("Home", "3 Weizmann St", new TSOCoordinate(LAT, LON))).getData();

		VisitInPlaceModule vip = new VisitInPlaceModule(cf.resolve(ITSOTimeUtil.class), MotDetectionModule.getInstance(), cf.resolve(IVisitDetectionModule.class),
				cf.resolve(IResourceManager.class), cf.resolve(ISensorsEngine.class), cf.resolve(IAuditManager.class), cf.resolve(ITSOLogger.class), null,
				"dana@example.com", DaoFactory.getDaoBySourceType(DetectedPlace.class), DaoFactory.getDaoBySourceType(ManualPlace.class));
		final List<PlaceID> starts = new ArrayList<>(), ends = new ArrayList<>();
		vip.registerListener(new IVisitInPlaceListener() {
			@Override public void onVisitInPlaceStart(Collection<? extends VisitedPlace> places) { for (VisitedPlace p : places) starts.add(p.getPlaceId()); }
			@Override public void onVisitInPlaceEnd(Collection<? extends VisitedPlace> places) { for (VisitedPlace p : places) ends.add(p.getPlaceId()); }
		});

		for (int i = 0; i < 40; i++, t += 30_000) { // twenty minutes at home
			support.time.setCurrentTimeMillis(t);
			vip.updateFuse(new LocationData(t, LAT + ((i % 5) - 2) * 0.00003, LON, 15f, -1f));
		}
		assertEquals(Collections.singletonList(home), starts);
		assertEquals(1, vip.getCurrentVisitsInPlace().size());

		for (int i = 1; i <= 20; i++, t += 30_000) { // walking away
			support.time.setCurrentTimeMillis(t);
			vip.updateFuse(new LocationData(t, LAT + 0.0005 * i, LON, 15f, -1f));
		}
		assertTrue(ends.contains(home));
	}

	@Test
	public void aVisitAtAPlaceNoLongerListedStillGivesItsEntry() {
		VipModuleRes visit = new VipModuleRes("gone", 1_700_000_000_000L, null, "gone", "visit-1", VisitedPlaceConfidence.High);
		VipLogic.enrich(Collections.singletonList(visit), Collections.<DetectedPlace>emptyList(), Collections.<ManualPlace>emptyList(), new TimeZoneResolverMock());
		VipMongoEntry entry = new VipMongoEntry(0, 0, null, null, null);
		entry.initObjectFromMap(visit.getAsMongoEntry().objectToMap());
		assertEquals("gone", entry.getPlaceIdentifier());
		assertEquals("visit-1", entry.getInteractionId());
	}
}
