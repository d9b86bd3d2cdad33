/*
 * Holds the mutable inputs of one timeline calculation behind ITimeLineParams: places, current
 * transport mode, calculation and window times, work mode and day flags, each with a plain getter
 * and setter. TimeLineGraphProcessor reads the current place, current mode, calculation time, work
 * mode and today flag when it builds edges. toString delegates to toStringDebug, which renders the
 * values on one line for logs.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLineParams implements ITimeLineParams {
    private TSOPlace startPlace;
    private TSOPlace endPlace;
    /**
     * The graph processor marks an edge as leaving from here when its source task is at this
     * place.
     */
    private TSOPlace currentPlace;
    /**
     * CAR or PUBLIC_TRANSPORT makes travel from the start task use the driving type with no
     * radius; any other mode, null included, gets a radius.
     */
    private MotType currentMot;
    /**
     * Epoch milliseconds used as now: the graph processor compares it with the next task's start
     * to pick the radius, and with travel deadlines to set the next run time.
     */
    private long calculationTime;
    private TSOPlace homePlace;
    private TSOPlace workPlace;
    /**
     * startTime and endTime, like calculationTime, are epoch milliseconds, since toStringDebug
     * formats them through Date.
     */
    private long startTime;
    private long endTime;
    /**
     * Any value other than WorkMode.ACTIVE, null included, counts as non-active in the graph
     * processor's check.
     */
    private WorkMode workMode;
    private boolean homeRelevant;
    /**
     * When true together with a non-active work mode, edges leaving the start task get the
     * non-active travel type.
     */
    private boolean today;
    private boolean futureDay;
    private IDestinationData destination;

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    @Override
    public long getCalculationTime() {
        return calculationTime;
    }

    public void setCalculationTime(long calculationTime) {
        this.calculationTime = calculationTime;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getCurrentMot()
     */
    @Override
    public MotType getCurrentMot() {
        return currentMot;
    }

    public void setCurrentMot(MotType currentMot) {
        this.currentMot = currentMot;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getCurrentPlace()
     */
    @Override
    public TSOPlace getCurrentPlace() {
        return currentPlace;
    }

    public void setCurrentPlace(TSOPlace currentPlace) {
        this.currentPlace = currentPlace;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getStartPlace()
     */
    @Override
    public TSOPlace getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(TSOPlace startPlace) {
        this.startPlace = startPlace;
    }


    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getEndPlace()
     */
    @Override
    public TSOPlace getEndPlace() {
        return endPlace;
    }


    public void setEndPlace(TSOPlace endPlace) {
        this.endPlace = endPlace;
    }


    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getHomePlace()
     */
    @Override
    public TSOPlace getHomePlace() {
        return homePlace;
    }

    public void setHomePlace(TSOPlace homePlace) {
        this.homePlace = homePlace;
    }


    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getWorkPlace()
     */
    @Override
    public TSOPlace getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(TSOPlace workPlace) {
        this.workPlace = workPlace;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getDestinationData()
     */
    @Override
    public IDestinationData getDestinationData() {
        return destination;
    }

    public void setDestinationData(IDestinationData destination) {
        this.destination = destination;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getStartTime()
     */
    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getEndTime()
     */
    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#getWorkMode()
     */
    @Override
    public WorkMode getWorkMode() {
        return workMode;
    }

    public void setWorkMode(WorkMode workMode) {
        this.workMode = workMode;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams#isHomeRelevant()
     */
    @Override
    public boolean isHomeRelevant() {
        return this.homeRelevant;
    }

    public void setHomeRelevant(boolean homeRelevant) {
        this.homeRelevant = homeRelevant;
    }

    public boolean isFutureDay() {
        return futureDay;
    }

    /**
     * Package-private, unlike the other setters, so only code in this package can mark a future
     * day.
     */
    void setFutureDay(boolean futureDay) {
        this.futureDay = futureDay;
    }


    @Override
    public String toString() {
        return toStringDebug();
    }


    public String toStringDebug() {
        // A new formatter on each call means no SimpleDateFormat is shared between threads. It
        // prints only hour and minute in the default time zone, so the date itself is dropped.
        SimpleDateFormat d = new SimpleDateFormat("HH:mm");
        StringBuilder sb = new StringBuilder();
        sb.append("TimeLineParams{");
        // Each place prints its name, falls back to its coordinate when the name is null, and
        // prints n/a when the place itself is null.
        sb.append("startPlace=").append(startPlace != null ? (startPlace.getName() != null ? startPlace.getName() : startPlace.getCoordinate()) : "n/a");
        sb.append(";endPlace=").append(endPlace != null ? (endPlace.getName() != null ? endPlace.getName() : endPlace.getCoordinate()) : "n/a");
        sb.append(";currentPlace=").append(currentPlace != null ? (currentPlace.getName() != null ? currentPlace.getName() : currentPlace.getCoordinate()) : "n/a");
        // Destination fields print n/a both when there is no destination and when the field is
        // null.
        sb.append(";user destination.name=").append(destination != null ? (destination.getDestinationName() != null ? destination.getDestinationName() : "n/a") : "n/a");
        sb.append(";user destination.type=").append(destination != null ? (destination.getDestinationType() != null ? destination.getDestinationType() : "n/a") : "n/a");
        sb.append(";currentMot=").append(currentMot);
        // An unset time of zero prints as the epoch's hour in the local zone rather than as n/a.
        sb.append(";calculationTime=").append(d.format(new Date(calculationTime)));
        sb.append(";startTime=").append(d.format(new Date(startTime)));
        sb.append(";endTime=").append(d.format(new Date(endTime)));
        sb.append(";workMode=").append(workMode);
        sb.append(";homeRelevant=").append(homeRelevant);
        sb.append(";today=").append(today);
        sb.append(";futureDay=").append(futureDay);
        sb.append("}");
        return sb.toString();
    }
}
