package com.intel.wearable.platform.timeiq.momentos.interests;

/**
 * Interest of the music player
 */
public class MusicPlayerInterest extends Interest {

    /**
     * No fields; equals and hashCode depend on the type alone.
     */
    public MusicPlayerInterest(){
        super(InterestType.MUSIC_PLAYER);
    }
}
