package com.intel.wearable.platform.timeiq.common.db;

import static org.junit.Assert.assertFalse;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.junit.After;
import org.junit.Test;

/** DaoCommonMethods' sync of the cloud's master rows down to the local slave DAOs. */
public class DaoCommonMethodsTest {

	@After
	public void tearDown() {
		DaoFactory.clearDaoFacroty();
		ClassFactory.getInstance().clearAll();
	}

	/** a slave class that fails before one that syncs: the sync as a whole has failed */
	@Test
	public void anEarlierFailedSlaveIsNotHiddenByALaterSuccess() throws Exception {
		new EnginesTestSupport(1_700_000_000_000L);
		EnginesTestSupport.standIn(IAuthorizationManager.class, Collections.<String, Object>singletonMap("getUserInfo", new TSOUserInfo("dana@example.com", "dana")));
		EnginesTestSupport.absent(IHttpProviderWrapper.class);
		EnginesTestSupport.absent(IBuildPrefs.class);
		final Map<Class<? extends ITSOBaseDBObject>, IDBSourceDefinition.Config> classes = new LinkedHashMap<>();
		classes.put(ManualPlace.class, new IDBSourceDefinition.Config(false));
		classes.put(SyncObject.class, new IDBSourceDefinition.Config(false));
		DaoFactory.putDao(ManualPlace.class, slaveDao(RetCode.FAILED));
		DaoFactory.putDao(SyncObject.class, slaveDao(RetCode.SUCCESS));

		DaoCommonMethods methods = new DaoCommonMethods((IDBSourceDefinition) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IDBSourceDefinition.class}, (proxy, method, args) -> method.getName().equals("getDaoClasses") ? classes : null));

		assertFalse(methods.syncFromAllRemoteMasterToLocalSlaves());
	}

	/** a slave DAO whose sync from the cloud ends with the given code */
	@SuppressWarnings("unchecked")
	private IGenericDaoImpl slaveDao(final RetCode syncResult) {
		return (IGenericDaoImpl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IGenericDaoImpl.class, ISyncMethods.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getDBControl": return DataBaseControl.SLAVE;
						case "syncFromRemoteMasterToLocalSlave": return CompletableFuture.completedFuture(new QueryResult<>(new DBResponse(syncResult)));
						default: return null;
					}
				});
	}
}
