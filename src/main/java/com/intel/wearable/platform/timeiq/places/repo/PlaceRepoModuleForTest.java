/*
 * PlaceRepoModule subclass that records the arguments of add-related calls in public lists and
 * then delegates to the parent, so the real storage behavior still runs. Tests read the lists to
 * check what was added and call cleanOperationsList between cases. The public constructor takes
 * every collaborator explicitly; the private ones assemble them from DaoFactory,
 * ManualPlacesModule and ClassFactory.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ManualPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

import java.util.ArrayList;
import java.util.List;

public class PlaceRepoModuleForTest extends PlaceRepoModule
{
    /**
     * These lists are public and mutable, and they grow with every recorded call until
     * cleanOperationsList empties them.
     */
    public List<TSOPlace> addedPlaces = new ArrayList<>();
    public List<ManualPlaceSource> addedSources = new ArrayList<>();
    public List<PlaceSynonym> addedSynonyms = new ArrayList<>();

    public PlaceRepoModuleForTest(IGenericDaoImpl<DetectedPlace> detected,
                                  IGenericDaoImpl<ManualPlace> manual,
                                  IAuthorizationManager authorization,
                                  IPlacesEngine places,
                                  ITSOLogger logger,
                                  ManualPlacesModule manualPlacesModule,
                                  IInternalMessageEngine internalMessageEngine,
                                  IAuditManager auditManager)
    {
        super(detected, manual, authorization, places, logger, manualPlacesModule, internalMessageEngine, auditManager);
    }

    private PlaceRepoModuleForTest()
    {
        // Resolves collaborators from the global ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    private PlaceRepoModuleForTest(ClassFactory factory)
    {
        // The message engine and audit manager are resolved from ClassFactory.getInstance(), not
        // from the factory argument.
        this(DaoFactory.getDaoBySourceType(DetectedPlace.class),
                DaoFactory.getDaoBySourceType(ManualPlace.class),
                factory.resolve(IAuthorizationManager.class),
                factory.resolve(IPlacesEngine.class),
                factory.resolve(ITSOLogger.class),
                ManualPlacesModule.getInstance(),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    /**
     * Empties all three records at once; without this, entries from earlier operations stay in the
     * lists.
     */
    public void cleanOperationsList()
    {
        addedPlaces.clear();
        addedSources.clear();
        addedSynonyms.clear();
    }

    @Override
    public Result addPlaceSynonym(PlaceID placeId, ManualPlaceSource source, PlaceSynonym synonym)
    {
        // A null synonym is not recorded but is still passed to the parent.
        if (synonym != null)
        {
            addedSynonyms.add(synonym);
        }

        return super.addPlaceSynonym(placeId, source, synonym);
    }

    @Override
    public Result updatePlaceUsage(ManualPlaceSource source, PlaceID placeId)
    {
        // A null source is not recorded, although the parent call still runs.
        if (source != null)
        {
            addedSources.add(source);
        }

        return super.updatePlaceUsage(source, placeId);
    }

    /**
     * Shared add hook. Recording happens before the parent call, so entries appear even if that
     * call fails. For example, internalAddPlace(p, USER, null) appends p to addedPlaces and USER
     * to addedSources, and leaves addedSynonyms unchanged.
     */
    @Override
    protected ResultData<PlaceID> internalAddPlace(TSOPlace newPoint, ManualPlaceSource source, PlaceSynonym synonym)
    {
        // The place is recorded unconditionally, even when it is null.
        addedPlaces.add(newPoint);

        if (synonym != null)
        {
            addedSynonyms.add(synonym);
        }

        if (source != null)
        {
            addedSources.add(source);
        }

        return super.internalAddPlace(newPoint, source, synonym);
    }

}
