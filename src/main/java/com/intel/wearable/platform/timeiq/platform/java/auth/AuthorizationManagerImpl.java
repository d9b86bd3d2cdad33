/*
 * Keeps the signed-in user's credentials and user info, which it reads from an
 * IAuthCredentialsProvider, and hands the credentials to the HTTP provider. It also reacts to a
 * CLOUD_USER_NOT_LOGGED message by dropping the credentials and raising an authentication error
 * state. init must run first: it stores the provider, does a first load without touching error
 * state, then registers for messages. Later calls to the public refresh load again and post a
 * message that clears an active authentication error. An atomic flag ties the two paths together
 * so the logout handling runs once per successful load.
 */
package com.intel.wearable.platform.timeiq.platform.java.auth;

import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;
import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class AuthorizationManagerImpl implements IMessageListener,IAuthorizationManager{
    private final static String TAG = "TSO " + AuthorizationManagerImpl.class.getName();
    private final ITSOLogger m_logger;
    private IInternalMessageEngine m_internalMessageEngine;
    private IAuthCredentialsProvider m_authCredentialsProvider;
    private Object m_credentials;
	private TSOUserInfo m_userInfo;
    /**
     * Set true after each successful load and flipped back by compareAndSet in onReceive, so
     * repeated not-logged messages clear credentials and raise the error only once until the next
     * load.
     */
    private AtomicBoolean m_hasCredentials;
	private IHttpProvider m_httpProvider;

	/**
	 * Resolves the logger, message engine and HTTP provider from the shared ClassFactory instance.
	 */
	public AuthorizationManagerImpl() {
		this(ClassFactory.getInstance());
	}

	public AuthorizationManagerImpl(ClassFactory classFactory) {
		this(classFactory.resolve(ITSOLogger.class),
				classFactory.resolve(IInternalMessageEngine.class),
				classFactory.resolve(IHttpProvider.class));
	}

	public AuthorizationManagerImpl(ITSOLogger logger, IInternalMessageEngine internalMessageEngine, IHttpProvider httpProvider) {
		m_logger = logger;
		m_internalMessageEngine=internalMessageEngine;
		m_hasCredentials=new AtomicBoolean();
		m_httpProvider = httpProvider;
	}

    @Override
    public void init (IAuthCredentialsProvider authCredentialsProvider) {
        m_authCredentialsProvider = authCredentialsProvider;
        // False means startup never posts an error-state change; registering only after this load
        // means onReceive already sees the flag this load set.
        updateCredentialsAndUserInfo(false);

        m_internalMessageEngine.register(this);
	}

	@Override
	public void updateCredentialsAndUserInfo() {
		updateCredentialsAndUserInfo(true);
	}

	private void updateCredentialsAndUserInfo(boolean cancelError) {
        // With no provider, or with a logged-out user, nothing changes: earlier credentials, user
        // info and flag stay as they were.
        if(m_authCredentialsProvider !=null && m_authCredentialsProvider.isUserLoggedIn()) {
            m_credentials = m_authCredentialsProvider.getCredentials();
            m_userInfo = m_authCredentialsProvider.getUserInfo();
            m_logger.d(TAG, "Setup network credentials");
            m_httpProvider.setNetworkCredentials(m_credentials);
            m_hasCredentials.set(true);
			// Only the public refresh passes true, so a re-login clears the AUTHENTICATION_ERORR
			// state that onReceive raised; the error manager is resolved from the global factory
			// at call time.
			if (cancelError) {
				IErrorStateManager errorStateManager = ClassFactory.getInstance().resolve(IErrorStateManager.class);
				if (errorStateManager.isErrorActive(ErrorStateType.AUTHENTICATION_ERORR)) {
					m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, new ErrorStateMsg(ErrorStateType.AUTHENTICATION_ERORR, false)));
				}
			}
        }else{
            m_logger.d(TAG, "trying to set credentials without authCredentialsProvider or user not logged in");
        }
    }

	@Override
	public TSOUserInfo getUserInfo() {
		// Null until the first successful load; onReceive keeps this value even when it clears the
		// credentials.
		return m_userInfo;
	}

	@Override
	public Object getCredentials() {
		return m_credentials;
	}

	@Override
	public void onReceive(IMessage msg) {
		// All other message types are ignored.
		if (InnerMessageType.CLOUD_USER_NOT_LOGGED == msg.getType()) {
                 // For example, two not-logged messages in a row: the first turns true into false
                 // and raises the error, and the second finds false and does nothing.
                 if(m_hasCredentials.compareAndSet(true,false)) {
                     m_logger.i(TAG, "got invalid credentials message - user need to re login");
                     m_credentials = null;
					 IErrorStateManager errorStateManager = ClassFactory.getInstance().resolve(IErrorStateManager.class);
					 // Checks first so an already active authentication error is not posted again.
					 if (!errorStateManager.isErrorActive(ErrorStateType.AUTHENTICATION_ERORR)) {
						 m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, new ErrorStateMsg(ErrorStateType.AUTHENTICATION_ERORR, true)));
					 }
                 }

		}
	}

    
}
