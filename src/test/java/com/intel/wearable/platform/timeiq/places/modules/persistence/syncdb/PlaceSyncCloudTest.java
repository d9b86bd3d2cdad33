package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceBuilder;
import com.intel.wearable.platform.timeiq.places.http.HttpProviderWrapper;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.GenericMemoryDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.SyncMemoryDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyStrategy;
import com.intel.wearable.platform.timeiq.platform.android.common.network.http.CloudTestSetup;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A place synced up to the cloud by one client and down by another, through the SDK's sync strategy. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSyncCloudTest {
	private static final String USER = "dana@example.com";
	private CloudTestSetup m_cloud;

	@Before
	public void setUp() throws Exception {
		m_cloud = new CloudTestSetup(new Properties());
		// Credentials are set on the shared provider before any client wraps it.
		m_cloud.provider.setNetworkCredentials(new a_2("dana", "example.com", true));
		// getUserInfo gives the same user the sync objects carry; every other call returns null.
		ClassFactory.getInstance().register(IAuthorizationManager.class, (IAuthorizationManager) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {IAuthorizationManager.class},
				(proxy, method, args) -> method.getName().equals("getUserInfo") ? new TSOUserInfo(USER, "dana") : null));
		// Clearing first removes DAOs left by an earlier test before this test's two are put in.
		DaoFactory.clearDaoFacroty();
		// The source definition proxy answers every call with null.
		DaoFactory.putDao(SyncObject.class, new SyncMemoryDao((IDBSourceDefinition) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IDBSourceDefinition.class}, (proxy, method, args) -> null)));
		DaoFactory.putDao(ManualPlace.class, new GenericMemoryDao<ManualPlace>((DataBaseControl) null, ManualPlace.class));
	}

	@After
	public void tearDown() {
		DaoFactory.clearDaoFacroty();
		m_cloud.stop();
	}

	@Test
	public void placeSyncedUpByOneClientComesDownToAnother() throws Exception {
		ManualPlace gym = new ManualPlaceBuilder().setObjectId("gym-1").setUserId(USER).setPlaceDescription("Gym").setAddress("12 Herzl St")
				.setCenter(new Coord(32.1650, 34.8440)).build();
		// The place is serialized with the factory's JSON utilities, and the same text is sent for
		// both the create and the delete.
		String json = ClassFactory.getInstance().resolve(IJSONUtils.class).toJson(gym);

		client().notifyWriteStrategy(new SyncObject(USER, json, DaoType.MANUAL_PLACE, DBOperation.CREATE));
		// With 0 as the second argument the test expects the full list, so the one created place
		// must come back with its ID, description and center intact.
		List<ManualPlace> down = client().notifyReadStrategy(USER, 0);
		assertEquals(1, down.size());
		assertEquals(gym.getObjectId(), down.get(0).getObjectId());
		assertEquals("Gym", down.get(0).getPlaceDescription());
		// Latitude is compared with a 1e-9 tolerance because it travelled through JSON as a
		// double.
		assertEquals(32.1650, down.get(0).getCenter().getLatitude(), 1e-9);

		// The delete sends the same JSON under DBOperation.DELETE; a later read must then come
		// back empty.
		client().notifyWriteStrategy(new SyncObject(USER, json, DaoType.MANUAL_PLACE, DBOperation.DELETE));
		assertTrue(client().notifyReadStrategy(USER, 0).isEmpty());
	}

	/** a client of the cloud, as the places DAOs make one */
	private DaoSendSyncImmediatelyStrategy<ManualPlace> client() {
		// Built on every call from the factory's device state manager, which both the strategy and
		// the HTTP wrapper receive; the common-methods proxy answers every call with null.
		ClassFactory factory = ClassFactory.getInstance();
		IDeviceStateManager device = factory.resolve(IDeviceStateManager.class);
		return new DaoSendSyncImmediatelyStrategy<>(ManualPlace.class, device, new HttpProviderWrapper(m_cloud.provider, device),
				(IDaoCommonMethods) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IDaoCommonMethods.class},
						(proxy, method, args) -> null));
	}
}
