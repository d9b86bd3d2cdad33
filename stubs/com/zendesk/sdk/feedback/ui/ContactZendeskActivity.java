// Plain stand-in of the Zendesk support SDK (not served here): the SDK's own contact screen (the program hosts its own).
package com.zendesk.sdk.feedback.ui;

import com.zendesk.sdk.ui.NetworkAwareActionbarActivity;

public class ContactZendeskActivity extends NetworkAwareActionbarActivity {
}
