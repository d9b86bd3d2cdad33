/*
 * Resolves a phone moment by subtype: PLAYING_MUSIC follows the context's music flag, and
 * ON_A_CALL looks for an active call to any of the moment's contact numbers, matched through the
 * platform phone-number utilities. Missing context data leaves UNKNOWN, and other subtypes stay
 * UNKNOWN with timestamp 0.
 */
package com.intel.wearable.platform.timeiq.momentos.moments.state;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentState;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.PhoneMoment;
import com.intel.wearable.platform.timeiq.momentos.moments.PhoneMomentType;

import java.util.Collection;
import java.util.List;

/**
 * Resolves {@link PhoneMoment} state
 */
public class PhoneMomentStateResolver implements MomentStateResolver {

    private PhoneMoment moment;

    private final IPlatformPhoneNumberUtils platformPhoneNumberUtils;

    /**
     * Takes the phone-number utilities from the shared ClassFactory instance; the three-argument
     * constructor lets a caller pass them in directly.
     */
    public PhoneMomentStateResolver(PhoneMoment moment) {
        this(moment, ClassFactory.getInstance());
    }

    public PhoneMomentStateResolver(PhoneMoment moment,ClassFactory classFactory) {
        this(moment, classFactory.resolve(IPlatformPhoneNumberUtils.class));
    }

    public PhoneMomentStateResolver(PhoneMoment moment, IPlatformPhoneNumberUtils platformPhoneNumberUtils) {
        this.platformPhoneNumberUtils = platformPhoneNumberUtils;
        this.moment = moment;
    }

    @Override
    public TimedData<MomentState> getState(MomentStateCtx ctx, MomentRegistrationCtx registrationCtx) {
        MomentState state = MomentState.UNKNOWN;
        long timeStamp = 0;
        if (this.moment.getSubType() == PhoneMomentType.PLAYING_MUSIC) {
            TimedData<Boolean> playingMusic = ctx.isPlayingMusic();
            // Both the wrapper and its Boolean must be non-null. Unlike the other branches, the
            // wrapper's timestamp is kept for INACTIVE too.
            if (playingMusic != null && playingMusic.getData() != null) {
                state = playingMusic.getData() ? MomentState.ACTIVE : MomentState.INACTIVE;
                timeStamp = playingMusic.getTimeStamp();
            }
        } else if (this.moment.getSubType() == PhoneMomentType.ON_A_CALL) {
            // The moment must have a contact, and its numbers are read even when the context has
            // no call list.
            Collection<PhoneNumber> numbers = this.moment.getContact().getPhoneNumbers();
            List<CallData> calls = ctx.getActiveCalls();

            // A null call list means calls are unknown, so the state stays UNKNOWN; an empty list
            // gives INACTIVE.
            if (calls != null) {
                state = MomentState.INACTIVE;
                CallData callData = null;
                for (CallData call : calls) {
                    String callNumber = call.getNumber(); // this is the phone number used during the call
                    if (callNumber != null) {
                        for (PhoneNumber phoneNumber : numbers) {
                            String numberWithoutFormatting = phoneNumber.getCleanPhoneNumber(); // this is the phone number used in the contact
                            // Matching goes through the platform utilities rather than string
                            // equality, with the contact's cleaned number first and the call's
                            // number second.
                            if (this.platformPhoneNumberUtils.compare(numberWithoutFormatting, callNumber)) {
                                callData = call;
                                // This break leaves only the inner loop, so the outer loop keeps
                                // scanning and the last matching call in the list supplies the
                                // start time.
                                break;
                            }
                        }
                    }
                }
                if (callData != null) {
                    state = MomentState.ACTIVE;
                    timeStamp = callData.getCallStartTime();
                }
            }
        }
        return new TimedData<>(state, timeStamp);
    }

}
