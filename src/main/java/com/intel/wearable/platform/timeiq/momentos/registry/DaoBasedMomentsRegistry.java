/*
 * Keeps an in-memory registry of moment–interest pairs, mirrored in a database table and announced
 * through the external message engine. Construction loads every stored record into two maps, pair
 * to id and id to pair, and each register or unregister call updates both maps before writing to
 * the DAO and posting a registered or unregistered message. Expired NOW moments are dropped only
 * when the full moment set is read, so expiry happens lazily inside getMoments.
 */
package com.intel.wearable.platform.timeiq.momentos.registry;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.momentos.interests.Interest;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentType;
import com.intel.wearable.platform.timeiq.momentos.moments.NowMoment;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DaoBasedMomentsRegistry implements MomentsRegistry {
    private final IGenericDaoImpl<MomentsRegistryDbRecord> dao;
    /**
     * Lookup by pair uses RegisteredMoment's inherited equals and hashCode from SDKObjectPair, so
     * a fresh pair built from the same moment and interest finds the stored id.
     */
    private final Map<RegisteredMoment, String> momentToId = new HashMap<>();
    /**
     * Reverse index of momentToId; the two maps must always hold the same entries, which is why
     * every add and remove below touches both.
     */
    private final Map<String, RegisteredMoment> idToMoment = new HashMap<>();
    private final ITSOTimeUtil timeUtil;
    private final IExternalMessageEngine externalMessageEngine;

    public DaoBasedMomentsRegistry(IGenericDaoImpl<MomentsRegistryDbRecord> dao, ITSOTimeUtil timeUtil,
            IExternalMessageEngine externalMessageEngine) {
        this.dao = dao;
        this.timeUtil = timeUtil;
        this.externalMessageEngine = externalMessageEngine;

        // Loading in the constructor means the maps reflect the database before any register or
        // read call.
        loadData();
    }

    private DaoBasedMomentsRegistry() {
        this(ClassFactory.getInstance());
    }

    private DaoBasedMomentsRegistry(ClassFactory classFactory) {
        this(DaoFactory.getDaoBySourceType(MomentsRegistryDbRecord.class), classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(IExternalMessageEngine.class));
    }

    /**
     * Clears both maps and rebuilds them from all stored records, giving each loaded pair the
     * record's object id because the id is not part of the pair's serialized map. A database error
     * is printed and stops the loop, leaving whatever records were read before it.
     */
    protected final void loadData() {
        try {
            momentToId.clear();
            idToMoment.clear();
            for (MomentsRegistryDbRecord dbo : dao.getAllObjectsByUserId(null)) {
                String id = dbo.getObjectId();
                RegisteredMoment interestDbRecordData = dbo.getData();
                interestDbRecordData.setId(id);
                momentToId.put(interestDbRecordData, id);
                idToMoment.put(id, interestDbRecordData);
            }
        } catch (TSODBException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String register(Moment moment, Interest interest) {

        // The new pair's registration time is kept only if the pair is new; an already registered
        // pair keeps its original time and id, so re-registering does not extend a NOW moment's
        // lifetime.
        RegisteredMoment pair = new RegisteredMoment(moment, interest);
        pair.setRegistrationTime(timeUtil.getCurrentTimeMillis());
        String id = momentToId.get(pair);

        // Only a new pair gets a record, a map entry, a database write and a message; a duplicate
        // just returns the existing id.
        if (id == null) {
            MomentsRegistryDbRecord mrdbo = new MomentsRegistryDbRecord(pair);
            // The id comes from the freshly built record, so the in-memory id and the stored
            // object id are the same value.
            id = mrdbo.getObjectId();
            pair.setId(id);
            momentToId.put(pair, id);
            idToMoment.put(id, pair);
            try {
                dao.addObject(mrdbo);
            } catch (TSODBException e) {
                e.printStackTrace();
            }

            // The message is posted even when the database write failed, because the exception is
            // caught and only printed above.
            externalMessageEngine.addMessage(new MessageImpl(MessageType.MOMENT_REGISTERED, pair));
        }
        return id;
    }

    @Override
    public void unRegister(Moment moment, Interest interest) {
        unRegister(new RegisteredMoment(moment, interest));
    }

    @Override
    public void unRegister(String id) {
        // An unknown id yields null here, and removing null from momentToId finds nothing, so the
        // call does nothing.
        unRegister(idToMoment.get(id));
    }

    private void unRegister(RegisteredMoment registeredMoment) {
        String id = momentToId.remove(registeredMoment);
        if (id != null) {
            // Swaps in the stored instance, which carries the id and registration time, so the
            // delete record and the message describe what was registered rather than the caller's
            // bare pair.
            registeredMoment = idToMoment.remove(id);
            try {
                dao.deleteObject(new MomentsRegistryDbRecord(registeredMoment, id));
            } catch (TSODBException e) {
                e.printStackTrace();
            }
            externalMessageEngine.addMessage(new MessageImpl(MessageType.MOMENT_UNREGISTERED, registeredMoment));
        }
    }

    private void unRegister(Collection<RegisteredMoment> unRegistered) {
        for (RegisteredMoment rMoment : unRegistered) {
            unRegister(rMoment);
        }
    }

    @Override
    public Set<RegisteredMoment> getMoments() {
        unregisterExpiredMoments();
        // Returns a copy, so callers cannot change the registry through the returned set.
        return new HashSet<>(momentToId.keySet());
    }

    @Override
    public Set<RegisteredMoment> getMoments(Criteria<RegisteredMoment> criteria) {
        return new RegisteredMomentsMatcher(getMoments(), criteria).invoke();
    }

    @Override
    public RegisteredMoment getMoment(String id) {
        // Reads the map directly without pruning expired moments, so an expired NOW moment can
        // still be returned here until getMoments runs.
        return idToMoment.get(id);
    }

    /**
     * Finds and unregisters every NOW moment whose duration has passed; other moment types never
     * expire here.
     */
    private void unregisterExpiredMoments() {

        Criteria<RegisteredMoment> criteria = new Criteria<RegisteredMoment>() {
            @Override
            public boolean matches(RegisteredMoment rMoment) {
                boolean bExpired = false;
                long currentTime = timeUtil.getCurrentTimeMillis();
                Moment moment = rMoment.getMoment();

                if (moment.getType() == MomentType.NOW) {
                    NowMoment nMoment = (NowMoment) moment;
                    // Example: registered at 1000 with duration 500, the moment is still live at
                    // 1500 and expired at 1501, since the test is strictly greater.
                    bExpired = (currentTime > (rMoment.getRegistrationTime() + nMoment.getDuration()));
                }

                return bExpired;
            }
        };

        // The matcher copies matches into a new set first; unregistering while iterating
        // momentToId.keySet() directly would modify the map mid-iteration.
        Set<RegisteredMoment> expiredMoments = new RegisteredMomentsMatcher(momentToId.keySet(), criteria).invoke();
        unRegister(expiredMoments);

    }
}
