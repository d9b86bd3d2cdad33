// Stand-in for the maker's cloud SDK (not served): the credentials of a signed-in user. The SDK
// sends them as the x-user-id header "f()@h()".
package com.intel.wearable.cloudsdk.core;

public class a_2 {

    private final String m_name;
    private final String m_domain;
    private volatile boolean m_signedIn;

    public a_2(String name, String domain, boolean signedIn) {
        m_name = name;
        m_domain = domain;
        m_signedIn = signedIn;
    }

    /** the user name, the part of the identity before '@' */
    public String f() {
        return m_name;
    }

    /** the domain, the part of the identity after '@' */
    public String h() {
        return m_domain;
    }

    /** true while the user is signed in */
    public boolean i() {
        return m_signedIn;
    }

    void signOut() {
        m_signedIn = false;
    }
}
