/*
 * Fetches encrypted push messages from the cloud and decrypts them. Each one is turned into a
 * typed push message and posted to the internal message engine, then the server is asked to delete
 * every handled id. Work runs on a single background thread through processMessageAsync, and
 * processMessage and deleteMsgFromServer are synchronized on the instance. A local database of
 * received ids skips repeats: an id is recorded whether decryption succeeds or fails, and removed
 * once the server confirms deletion. Each decrypted payload is JSON naming a class and its data,
 * which PushMsgClassFactory and the JSON utility turn into an IPushMessage.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesAliasManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICryptUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.push.daos.IReceivedMsgIdDataBase;
import com.intel.wearable.platform.timeiq.common.network.push.daos.ReceivedMsgId;
import com.intel.wearable.platform.timeiq.push.IPushMessage;
import com.intel.wearable.platform.timeiq.push.SecurePayload;
import com.intel.wearable.platform.timeiq.push.TSOBulkDeletePushMsg;
import com.intel.wearable.platform.timeiq.push.TSOBulkDeletePushMsgResp;
import com.intel.wearable.platform.timeiq.push.TSOPushFetchMessageRequest;
import com.intel.wearable.platform.timeiq.push.TSOPushFetchMessageResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushMsgProcessor implements IPushMsgProcessor {
	public final static String TAG = "PUSH_PushMsgProcessor";

	private final ITSOLogger m_logger;
	private final IHttpProvider m_httpProvider;
	private final IJSONUtils m_jsonUtil;
	private final IContactsModule m_contacts;
	private final IInternalMessageEngine m_messageEngine;
	private final ICryptUtils m_cryptUtils;
	private final IPushEnginePrefManager m_prefManager;
	private final IReceivedMsgIdDataBase m_receivedMsgIdDb;
	private final ICertificatesAliasManager m_certificatesAliasManager;
	/**
	 * One thread queues fetch requests, so repeated calls run one after another rather than in
	 * parallel.
	 */
	private  ExecutorService execService = Executors.newSingleThreadExecutor();

	public PushMsgProcessor() {
		this(ClassFactory.getInstance());
	}


	public PushMsgProcessor(ClassFactory classFactory) {
		// The logger comes from CommonClassPool; every other dependency comes from the factory.
		this(CommonClassPool.getTSOLogger(),
				classFactory.resolve(IHttpProvider.class),
				classFactory.resolve(IJSONUtils.class),
				classFactory.resolve(IContactsModule.class),
				classFactory.resolve(IInternalMessageEngine.class),
				classFactory.resolve(ICryptUtils.class),
				classFactory.resolve(IPushEnginePrefManager.class),
				classFactory.resolve(IReceivedMsgIdDataBase.class),
				classFactory.resolve(ICertificatesAliasManager.class));
	}

	public PushMsgProcessor(ITSOLogger logger,
			IHttpProvider httpProvider, IJSONUtils jsonUtil,
			IContactsModule contacts,
			IInternalMessageEngine messageEngine,
			ICryptUtils crypt,
			IPushEnginePrefManager prefManager,
			IReceivedMsgIdDataBase receivedMsgIdDb,
			ICertificatesAliasManager certificatesAliasManager) {
		m_logger = logger;
		m_httpProvider = httpProvider;
		m_jsonUtil = jsonUtil;
		m_contacts = contacts;
		m_messageEngine = messageEngine;
		m_cryptUtils=crypt;
		m_prefManager=prefManager;
		m_receivedMsgIdDb = receivedMsgIdDb;
		m_certificatesAliasManager=certificatesAliasManager;
	}

	//synchronized so that push messages are handled sequentially
	private synchronized void processMessage() {


		// If the fetch fails, both lists stay empty, nothing is dispatched, and the final delete
		// call does nothing because it skips an empty list.
		ResultData result = m_httpProvider.sendAndReceive(new TSOPushFetchMessageRequest(),
				TSOPushFetchMessageResponse.class,
				HttpProviderSettings.m_TSOCloudFetchPushMessageUrl);
		// Decrypted payloads wait here and are dispatched only after every payload has been
		// decrypted.
		List<DecryptedPayLoad> pushPayloadList = new ArrayList<DecryptedPayLoad>();
                // Collects every id that was already seen, decrypted, or failed to decrypt, so the
                // server drops all of them.
                List<String> msgIdsToDelete = new ArrayList<String>();
		String payload = null;

		// decrypt all push keys if push message was not received already
		if (result.isSuccess()) {
			TSOPushFetchMessageResponse resp = ((TSOPushFetchMessageResponse) result.getData());
			for (SecurePayload spl : resp.getSecurePayload()) {
				try {
					// A payload with a null or empty uuid skips the duplicate check. It is still
					// decrypted and dispatched, and that uuid is still passed to add and the
					// delete list.
					if (spl.getUuid() != null && !spl.getUuid().isEmpty())
					{
						ReceivedMsgId msgId=m_receivedMsgIdDb.findById(spl.getUuid());
						if (msgId != null)
						{
							m_logger.d(TAG, "Push message with ID "+msgId.getObjectId()+" already exist");
                                                        // A repeat is not dispatched again; it is only
                                                        // queued for deletion once more, since the server
                                                        // still returned it.
                                                        msgIdsToDelete.add(spl.getUuid());
							continue;
						}
					}
					// Two steps: the private key under the certificate alias decrypts the
					// per-message key, and that key then decrypts the payload with
					// aesDecryptAsBase64.
					String plainKey = m_cryptUtils.decryptWithPrivateKey(m_certificatesAliasManager.getCertAlias(),spl.getEncryptedKey());
					payload = m_cryptUtils.aesDecryptAsBase64(plainKey,spl.getEncryptedPayload());
					pushPayloadList.add(new DecryptedPayLoad(payload,spl.getFromPhone()));
					// Recorded only after decryption succeeded and the payload was queued for
					// dispatch.
					m_receivedMsgIdDb.add(spl.getUuid());
					msgIdsToDelete.add(spl.getUuid());
				} catch (Exception cryptExc) {
					m_logger.w(TAG, "Failed to decrypt Push Message", cryptExc);
					// A failed message is recorded and deleted too, so a later fetch treats it as
					// already seen instead of decrypting it again.
					m_receivedMsgIdDb.add(spl.getUuid());
					msgIdsToDelete.add(spl.getUuid());
				}
			}
		}

		// Each payload has its own try block, so one bad payload does not stop the rest.
		for (DecryptedPayLoad payLoad : pushPayloadList) {
			try {
			if (payLoad.payload != null && !payLoad.payload.isEmpty()) {
				m_logger.d(TAG,"New Push Message: "+ payLoad);
				PushExternalMessage extMessage = m_jsonUtil.fromJson(payLoad.payload, PushExternalMessage.class);
				String dataStr;
				// The data may arrive as a string or as a parsed structure. A structure such as a
				// map {a=1} is re-serialized to the JSON text {"a":1}, so createObject always
				// receives a JSON string.
				if (extMessage.getData() instanceof String)
				{
				    dataStr = (String)extMessage.getData();
				}
				else
				{
				    dataStr = m_jsonUtil.toJson(extMessage.getData());
				}

				IPushMessage extMSg = createObject(
						extMessage.getaClass(),
						dataStr
				);
				if (extMSg != null) {
					ContactInfo contact=null;
					// Contacts are looked up before fromPhone is checked for null.
					List<ContactInfo> contacts = m_contacts
							.getContactsByPhoneNumber(payLoad.fromPhone);

					// The first matching contact is used; with no match, a new ContactInfo holds
					// only the phone number; with no phone, the contact stays null.
					if (payLoad.fromPhone != null) {

						if (contacts != null && contacts.size() > 0) {
							contact = contacts.get(0);
						} else {
							contact = new ContactInfo();
							contact.setPreferredPhoneNumber(new PhoneNumber(payLoad.fromPhone));
						}
					}

					PushInternalMessage intMessage = new PushInternalMessage(contact, extMSg);
					m_logger.d(TAG,"Adding push msg to message engine");
					// Delivered to internal listeners as PUSH_MESSAGE_RECEIVED, carrying the
					// sender contact and the typed message.
					m_messageEngine.addMessage(new MessageImpl(InnerMessageType.PUSH_MESSAGE_RECEIVED, intMessage));
					 m_logger.d(TAG,"msg added to message engine");
				} else {
					m_logger.e(TAG, "Failed to create IMappable from push msg");
				}
			}
			else
			{
				m_logger.e(TAG, "Push message is empty");
			}
			} catch (Exception ex) {
				// A dispatch failure is only logged. The id was already queued during decryption,
				// so the server is still asked to delete it.
				m_logger.e(TAG, "Failed to dispatch push msg", ex);
			}
		}

		//delete msgs from server
		deleteMsgFromServer(msgIdsToDelete);

	}

	@Override
	public void processMessageAsync()
	{
		// Exceptions from processMessage are caught and logged inside the task, so the executor
		// thread keeps serving later requests.
		execService.submit(new Runnable() {
			@Override
			public void run() {
				 try{
				        m_logger.d(TAG, "Trying to retrive push messages from server");
				        processMessage();
				    }catch (Exception ex){
				    	m_logger.e(TAG, "Failed to process push msg", ex);
				    }
			}
		});
	}

	/**
	 * Does nothing for a null or empty list. Local ids are removed only for the uuids the server
	 * returns in its response; an unconfirmed id stays in the database and is skipped as a repeat
	 * on the next fetch.
	 */
	@Override
	public synchronized void deleteMsgFromServer(List<String> uuids)
	{
	    if (uuids != null && uuids.size() > 0)
	    {
	        m_logger.d(TAG, "Deleting messages "+uuids );
	        TSOBulkDeletePushMsg bulDeleteMsg = new TSOBulkDeletePushMsg();
	        bulDeleteMsg.setListUUID(uuids);
	        ResultData result =
	                m_httpProvider.sendAndReceive(bulDeleteMsg,TSOBulkDeletePushMsgResp.class,
	                        HttpProviderSettings.m_TSOCloudDeletePushMessageUrl);

	        if(result.isSuccess() && result.getData() != null){
	        	m_logger.d(TAG, "These push msg Ids was deleted on server "+((TSOBulkDeletePushMsgResp) result.getData()).getListUUID());
	        	m_logger.d(TAG, "Going to delete it from local DB");
	        	for (String uuid :((TSOBulkDeletePushMsgResp) result.getData()).getListUUID())
	        	{
	        	    m_receivedMsgIdDb.remove(new ReceivedMsgId(uuid));
	        	}
	        	
	        }

	    }
	}


	/**
	 * Returns null when PushMsgClassFactory does not know the name or the class does not implement
	 * IPushMessage; the caller logs that and skips the message.
	 */
	private IPushMessage createObject(String className,
			String messageInJsonFormat) {
		IPushMessage extMsg = null;
		Class<?> objClass = null;
		try {
			objClass = PushMsgClassFactory
					.classForName(className);
		} catch (ClassNotFoundException e) {
			m_logger.e(TAG, e.getMessage());
			return extMsg;
		}

		// Checked before parsing, so the cast below cannot fail for a known class.
		if (IPushMessage.class.isAssignableFrom(objClass)) {
			extMsg = (IPushMessage) m_jsonUtil.fromJson(messageInJsonFormat,
					objClass);
		}else{
			m_logger.e(TAG, "Class "+className+" not implements IPushMessage");

		}

		return extMsg;
	}



	  /**
	   * Pairs a decrypted payload with the sender phone from its secure payload until the dispatch
	   * loop handles it.
	   */
	  class DecryptedPayLoad
	   {
	           public String payload;
	           public String fromPhone;

	           public DecryptedPayLoad(String payload,String phone)
	           {
	               fromPhone=phone;
	               this.payload=payload;
	           }
	   }

}
