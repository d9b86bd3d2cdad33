/*
 * Exercises the place repository end to end over in-memory DAOs: a shared helper builds the
 * ClassFactory graph, each test resolves the repo and drives it only through its public calls, and
 * the teardown undoes the static state. The ClassFactory singleton and ManualPlacesModule are
 * process-wide, so every test must go through startRepo first and the teardown must run after each
 * test, or the next test would inherit registrations and stored places.
 */
package com.intel.wearable.platform.timeiq.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ManualPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepoModule;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;

/** The place repository as the SDK joins it (PlaceRepo over PlaceRepoModule over the places DAOs): add a place, name it, set home, find it by its tag. */
public class PlaceRepoJobTest {

	@After
	public void tearDown() {
		// Disposing the module pairs with the init in startRepo; both it and the factory are
		// static, so skipping either step leaks state into the next test.
		ManualPlacesModule.dispose();
		ClassFactory.getInstance().clearAll();
	}

	@Test
	public void placesAreAddedNamedAndFoundByTag() {
		IPlaceRepo repo = startRepo();

		ResultData<PlaceID> gym = repo.addPlace(new TSOPlace("Gym", "12 Herzl St", new TSOCoordinate(32.1650, 34.8440)));
		assertEquals(ResultCode.SUCCESS, gym.getResultCode());
		// The rename is checked by reading the place back, so the test proves the new name was
		// stored and not only that the call reported success.
		assertEquals(ResultCode.SUCCESS, repo.setPlaceName(gym.getData(), "Morning gym", true).getResultCode());
		assertEquals("Morning gym", repo.getPlace(gym.getData()).getData().getName());

		ResultData<PlaceID> home = repo.setHome(new TSOPlace("Home", "3 Weizmann St", new TSOCoordinate(32.1700, 34.8400)));
		assertEquals(ResultCode.SUCCESS, home.getResultCode());
		// Home is stored by setHome and found again only through its semantic tag, which ties the
		// two calls together.
		TSOPlace found = repo.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME).getData();
		assertEquals(home.getData(), found.getPlaceId());
		// Two places are expected: the gym from addPlace and home from setHome; the detected-place
		// DAO stays empty in this test.
		assertEquals(2, repo.getAllPlaces().getData().size());
		// The first place found under the new name must carry the gym's ID.
		assertTrue(repo.getPlacesByName("Morning gym").getData().iterator().next().getPlaceId().equals(gym.getData()));
	}

	@Test
	public void aDetectedPlaceTakesACategory() throws Exception {
		IPlaceRepo repo = startRepo();
		// The place goes straight into the detected-place DAO without passing through the repo, so
		// the repo has to find it there; its ID "pool-1" with the DETECTED source is what the
		// category call below names.
		DetectedPlace pool = new DetectedPlace("pool-1", null, new Coord(32.0501, 34.7601), 1_700_000_000_000L, null, 0, 0,
				SemanticTag.PLACE_SEMATIC_UNKOWN, "9 Hayarkon St", SourceDataType.DETECTED, null);
		pool.setOsmOverpassName("Pool");
		// get() is called on the add's result so the write has finished before the repo is asked
		// for the place.
		DaoFactory.getDaoBySourceType(DetectedPlace.class).addObject(pool).get();

		assertEquals(ResultCode.SUCCESS, repo.setPlaceCategory(new PlaceID("pool-1", SourceDataType.DETECTED), "sport", "pool").getResultCode());
		// An ID that no DAO holds gives ERROR_NO_PLACE_FOUND rather than success.
		assertEquals(ResultCode.ERROR_NO_PLACE_FOUND, repo.setPlaceCategory(new PlaceID("gone-2", SourceDataType.DETECTED), "sport", "pool").getResultCode());
	}

	private static IPlaceRepo startRepo() {
		new EnginesTestSupport(1_700_000_000_000L);
		EnginesTestSupport.standIn(IAuthorizationManager.class, Collections.<String, Object>singletonMap("getUserInfo", new TSOUserInfo("dana@example.com", "dana")));
		EnginesTestSupport.absent(IPlacesEngine.class);
		EnginesTestSupport.memoryDaos(ManualPlace.class, DetectedPlace.class);
		ManualPlacesModule.init();
		ClassFactory.getInstance().register(IPlaceRepoModule.class, PlaceRepoModule.class);
		ClassFactory.getInstance().register(IPlaceRepo.class, PlaceRepo.class);
		return ClassFactory.getInstance().resolve(IPlaceRepo.class);
	}
}
