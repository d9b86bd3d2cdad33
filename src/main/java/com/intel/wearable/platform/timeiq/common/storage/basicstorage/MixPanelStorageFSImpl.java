/*
 * Keeps objects as JSON lines in files under <user base>/storage_db/<folder>, and starts a new
 * file once the current one passes 256 KB. The constructor resolves the folder and queues matching
 * files left from earlier runs as pending. append writes to currentFile. move, getAllObjects and
 * clearAll first push currentFile onto pendingFiles, so they see every record written so far.
 * Every method that changes state takes pendingFilesLock and then currentFileLock, in that order.
 * When reading back, lines that decode to null are dropped.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MixPanelStorageFSImpl<T> implements IStorage<T> {

	/**
	 * Size limit in bytes (262,144), checked against the current file before each append. A file
	 * can therefore grow past it by one record: at 262,100 bytes a 500-byte record still goes in,
	 * giving 262,600, and only the next append starts a new file.
	 */
	private static final long MAX_FILE_SIZE = 256 * 1024; // 256K

	private static final String ENCODING = "UTF-8";
	private static final String TAG = "TSO_" + MixPanelStorageFSImpl.class.getSimpleName();

	private final ITSOLogger m_logger;
	private IJSONUtils m_JSONUtils;
	private final IFileUtils  m_fileUtils;

	private File storageDir;
	private File currentFile;
	private List<File> pendingFiles;
	private StorageTypeData m_storageTypeData;

	private final Object currentFileLock = new Object();
	private final Object pendingFilesLock = new Object();

	/**
	 * ctor
	 */
	public MixPanelStorageFSImpl(StorageTypeData storageTypeData) {
		// Resolves the logger, JSON and file helpers from the shared ClassFactory instance; the
		// four-argument constructor takes them directly instead.
		this(storageTypeData,ClassFactory.getInstance());
	}
	
	public MixPanelStorageFSImpl(StorageTypeData storageTypeData,ClassFactory classFactory) {
		this(storageTypeData,classFactory.resolve(ITSOLogger.class),classFactory.resolve(IJSONUtils.class),classFactory.resolve(IFileUtils.class));
	}

	public MixPanelStorageFSImpl(StorageTypeData storageTypeData, ITSOLogger logger, IJSONUtils JSONUtils, IFileUtils fileUtils) {
		m_logger = logger;
		m_JSONUtils = JSONUtils;
		m_fileUtils = fileUtils;
		
		// getDeviceRepository runs before m_storageTypeData is assigned, so an override of it must
		// not read that field.
		File deviceRepo = getDeviceRepository();
		m_storageTypeData = storageTypeData;

		if (deviceRepo == null) {
			m_logger.e(TAG, "Device repository is NULL");
			return;
		}

		try {
			storageDir = new File(deviceRepo, m_storageTypeData.getStorageFolderName()).getCanonicalFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!storageDir.exists() && !storageDir.mkdirs()) {
			m_logger.e(TAG, "Failed to create directory " + storageDir.getAbsolutePath());
			return;
		}

		// Files from earlier runs become pending, so getAllObjects returns them and move or
		// clearAll deletes them. New records always go to a fresh file, never to an old one.
		pendingFiles = loadPendingFiles();
		currentFile = null;

	}

	/**
	 * Collect pending files from Storage FS
	 *
	 * @return list of files
	 */
	private List<File> loadPendingFiles() {
		final List<File> files = new ArrayList<File>();
		// The filter serves only as a visitor: it records each name that contains the pattern,
		// such as "MIXPANEL_AUDIT_FILE-123.tsodb". The array that listFiles returns is ignored, so
		// returning true has no effect.
		storageDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.contains(m_storageTypeData.getStorageFileNamePattern())) {
					files.add(new File(dir, name));
				}
				return true;
			}
		});
		return files;
	}

	/**
	 * Returns the canonical <user base folder>/storage_db, or null if canonicalisation throws; it
	 * is protected, so a subclass can point storage elsewhere.
	 */
	protected File getDeviceRepository() {
		File userBaseFolder= SystemUtilsHelper.getUserBaseFolder();
		File file =null;
		try {
			file= new File(userBaseFolder, ConfigStorage.DB_DIR).getCanonicalFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Append Object to current storage file, if current storage file is null createNewStorageFile
	 *
	 * @param object Object to be appended
	 */
	public void append(T object) {
		// Locks are taken in the same order as in move, getAllObjects and clearAll, because a
		// switch to a new file changes both pendingFiles and currentFile.
		synchronized (pendingFilesLock) {
			synchronized (currentFileLock) {
		try {
			// The first append after construction, move, getAllObjects or clearAll creates a fresh
			// file; a full file is queued as pending before it is replaced.
			if (currentFile == null) {
				currentFile = getNewStorageFile();
			} else {
				if (currentFile.length() > MAX_FILE_SIZE) {
					pendingFiles.add(currentFile);
					currentFile = getNewStorageFile();
				}
			}

			// Each record is one JSON line ending in a newline, appended in UTF-8;
			// getObjectFromStorage relies on this one-object-per-line layout. Any exception is
			// logged and the record is dropped, never rethrown.
			String objAsString = m_JSONUtils.toJson(object);
            objAsString += "\n";
			m_fileUtils.write(currentFile, objAsString, ENCODING, true);

		} catch (Exception e) {
			m_logger.e(TAG, "StorageFSImpl.append() Failed", e);
		}
			}
		}
	}

	@Override
	public void move(ITransfer transfer) {
		File nextFile = null;
		synchronized (pendingFilesLock) {
			synchronized (currentFileLock) {
				// Queuing the current file first means records written up to this call are
				// covered; the next append opens a new file.
				if (currentFile != null) {
					pendingFiles.add(currentFile);
					currentFile = null;
					
				}
			}
			// pending files are discarded without being handed to the transfer
			for (Iterator<File> iterator = pendingFiles
					.iterator(); iterator.hasNext();) {

				try {
					// The boolean from File.delete is not checked, so the entry leaves the list
					// even if the file stays on disk, where the next construction would queue it
					// again.
					nextFile = iterator.next();
					nextFile.delete();
					iterator.remove();
				} catch (Exception e) {
					m_logger.w(TAG, "Failed to move file"
							+ (nextFile != null ? nextFile.getAbsolutePath()
									+ ""
									: ""), e);
				}
			}
		}

	}

	/**
	 * Concatenates the decoded records of every pending file in list order. Files are neither
	 * deleted nor removed, so a second call returns the same records again, plus any appended
	 * since.
	 */
	@Override
	public List<T> getAllObjects() {
		File nextFile = null;
		List<T> allObjects = new ArrayList<>();
		synchronized (pendingFilesLock) {
			synchronized (currentFileLock) {
				if (currentFile != null) {
					pendingFiles.add(currentFile);
					currentFile = null;
				}
			}
			for (Iterator<File> iterator = pendingFiles
					.iterator(); iterator.hasNext();) {

				try {
					nextFile = iterator.next();
					List<T> objectsFromFile = getObjectFromStorage(nextFile);
					// A null result means the whole file could not be read; that file is skipped
					// and records from the other files are still returned.
					if (objectsFromFile != null && objectsFromFile.size()>0) {
						allObjects.addAll(objectsFromFile);
					}
				} catch (Exception e) {
					m_logger.w(TAG, "Failed to move file "
							+ (nextFile != null ? nextFile.getAbsolutePath()
									+ ""
									: ""));
				}
			}
		}

		return allObjects;
	}

	/**
	 * Loads Objects from storage file
	 *
	 * @param storagefile
	 *            File to be loaded
	 * @return List of loaded objects
	 */
	private List<T> getObjectFromStorage(File storagefile) {
		// Decodes line by line into the class from m_storageTypeData; a line that throws or
		// decodes to null is logged and skipped.
		List<T> allObjects = new ArrayList<>();
		List<String> lines = null;

		try {
			lines = m_fileUtils.readLines(storagefile);
			m_logger.d(TAG, "File-" + storagefile + " was read successfully");

			for (String currentLine : lines) {
				try {
					T obj = (T) m_JSONUtils.fromJson(currentLine, m_storageTypeData.getDataObjectClass());
					if (obj != null) {
						allObjects.add(obj);
					} else {
						m_logger.e(TAG, "Gson Parsing error for null object. Line:" + currentLine);
					}
				} catch (Exception e){
					m_logger.e(TAG, "Gson Parsing error for Line:" + currentLine);
				}

			}
		} catch (Exception e) {
			m_logger.e(TAG,"StorageFSImpl.getObjectFromStorage() Failed, cannot load file "	+ (storagefile != null ? storagefile.getAbsolutePath() + "" : ""), e);
			// Reached only when reading the file fails, since each line's errors are caught
			// inside; null tells getAllObjects to skip this file.
			allObjects = null;
		}

		return allObjects;
	}

	/**
	 * Generates new File name for storage
	 *
	 * @return File - the new File
	 */
	private File getNewStorageFile() {
		File aFile = null;
		try {
			// mkdirs recreates the folder if it was removed since construction. createTempFile
			// then makes a uniquely named empty file "<pattern>-<random>.tsodb", which the startup
			// filter still matches. On IOException, null is returned.
			storageDir.mkdirs();
			aFile = File.createTempFile(m_storageTypeData.getStorageFileNamePattern()+ "-" , ".tsodb", storageDir);
		} catch (IOException e) {
			m_logger.e(TAG, "StorageFSImpl.getNewStorageFile failed to generate new File", e);
		}
		return aFile;
	}

	/**
	 * Deletes all stored files
	 */
	public void clearAll() {
		// Hands off currentFile in the same way as move, then deletes every pending file; failures
		// are logged at error level.
		File nextFile = null;
		synchronized (pendingFilesLock) {
			synchronized (currentFileLock) {
				if (currentFile != null) {
					pendingFiles.add(currentFile);
					currentFile = null;
				}
			}
			Iterator<File> iterator = pendingFiles.iterator();

			while (iterator.hasNext()) {
				try {
					nextFile = iterator.next();
					// As in move, the delete result is ignored and the entry is removed from the
					// list either way.
					nextFile.delete();
					iterator.remove();
				} catch (Exception e) {

					m_logger.e(TAG,"StorageFSImpl.clearAll() Failed, cannot delete file "
							+ (nextFile != null ? nextFile.getAbsolutePath() + ""
									: ""), e);
				}
			}
		}
	}

}
