/*
 * Stores database objects as UTF-8 JSON text files, one file per table with one object per line,
 * and keeps a static in-memory index from each file's name to the object ids stored in it. The
 * singleton's constructor fills that index by reading every configured repository file. Inserts
 * check and update the index before appending lines, so a duplicate id is refused without
 * rereading the file. Updates and deletes read the whole file, change the list, delete the file
 * and write the list back through persistAll. File reads, writes and deletes are done while
 * holding one static fair lock.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of the data base in any file repository - used only as persistency layer for TSOBaseDBObject
 */
public class DBRepositoryFileImpl implements IDBRepositoryImpl {

	//region Private Fields
	private static final String                             TAG                  = DBRepositoryFileImpl.class
		.getSimpleName();

	/**
	 * Index keyed by repository file name (see getMapKeyFromFile), holding the ids written to that
	 * file; the insert paths consult it to reject duplicate ids, and dropTable removes a file's
	 * entry.
	 */
	private static Hashtable<String, Vector<String>>        s_dbKeys             = new Hashtable<String, Vector<String>>();
	/**
	 * Fair lock, so waiting threads acquire it in arrival order; it is held only around file I/O,
	 * not around changes to s_dbKeys.
	 */
	private static final ReentrantLock                      s_lock               = new ReentrantLock(true);
	private boolean                                         isChanged            = false;

	/**
	 * Created during class initialisation, so the scan of repository files in the constructor runs
	 * once; a file that fails to load is logged and skipped rather than thrown.
	 */
	private static final DBRepositoryFileImpl               s_instance           = new DBRepositoryFileImpl();
	private final IJSONUtils                                m_JSONUtils;
	private static IFileUtils                               s_fileUtils;
	public static final String                              ENCODING             = "UTF-8";
	//endregion

	private DBRepositoryFileImpl() {
		// Dependencies come from the global ClassFactory.
		this(ClassFactory.getInstance());
	}

	/**
	 * private constructor for singleton instance purpose, get the classes implementations for the dependency injection
	 * 
	 * @param classFactory
	 */
	private DBRepositoryFileImpl(ClassFactory classFactory) {
		this(classFactory.resolve(IFileUtils.class), classFactory.resolve(IJSONUtils.class));
	}

	/**
	 * constructor with all the params.
	 * 
	 * @param fileUtils - implementation for file read/write utility
	 * @param m_JSONUtils - implementation for JSON utility
	 */
	private DBRepositoryFileImpl(IFileUtils fileUtils, IJSONUtils m_JSONUtils) {
		// Static field set from the instance constructor; all later file I/O uses it.
		this.s_fileUtils = fileUtils;
		this.m_JSONUtils = m_JSONUtils;

		String[] files = DBConfig.getAllRepoFiles();
		for (int i = 0; i < files.length; i++) {
			// Null entries in the configured file list are skipped.
			if (files[i] != null) {
				File repoFile = new File(SystemUtilsHelper.getSystemRepositoryFolder(), files[i]);

				String key = getMapKeyFromFile(repoFile);
				if (repoFile.exists() && key != null) {
					try {
						List<String> lines;
						s_lock.lock();
						try {
							// The lock covers only the read; JSON parsing happens after it is
							// released.
							lines = s_fileUtils.readLines(repoFile, Charset.forName(ENCODING));
						} finally {
							s_lock.unlock();
						}
						List<ITSOBaseDBObject> objects = new ArrayList<ITSOBaseDBObject>();
						for (String line : lines) {
							// Lines are parsed as the abstract base type because only the object
							// id is needed for the index.
							objects.add(m_JSONUtils.fromJson(line, ATSOBaseDBObject.class));
						}

						// Ids are indexed only after every line has parsed, so one bad line leaves
						// the whole file out of the index and the catch below just logs it.
						for (ITSOBaseDBObject object : objects) {
							// Objects without an id are kept in the file but not indexed.
							if (object.getObjectId() != null) {
								addObjectKeyToMap(key, object);
							}
						}
					} catch (Exception e) {
						TSOLogger.get().e(TAG, "was unable to read file-" + repoFile.getAbsolutePath(), e);
					}

				}
			}
		}
	}

	public static DBRepositoryFileImpl getInstance() {
		return s_instance;
	}

	private void manageVersionChangeAndClearDB() {
		throw new UnsupportedOperationException("manageVersionChangeAndClearDB");
	}

	@Override
	public boolean upgradeOccurred() {
		return isChanged;
	}

	private void updateVersionFile() {
		throw new UnsupportedOperationException("updateVersionFile");
	}

	private void clearDB() {
		throw new UnsupportedOperationException("clearDB");
	}

	/**
	 * 
	 * @param claz The class of the entry of the table should be the TS Typed class - in order to get the file name.
	 * @return all the entries read from the class's repository file
	 */
	@Override
	public <T extends ITSOBaseDBObject> List<T> getAll(Class<T> claz) throws TSODBException {

		// Returns an empty list when the class has no configured file or the file does not exist;
		// a read or parse failure throws TSODBException.
		File f;
		List<T> list = new ArrayList<T>();
		f = getRepoFileForClass(claz);
		if (f != null && f.exists()) {
			try {
				if (f.exists()) {
					List<String> lines;
					s_lock.lock();
					try {
						lines = s_fileUtils.readLines(f, Charset.forName(ENCODING));
					} finally {
						s_lock.unlock();
					}
					TSOLogger.get().d(TAG, "File-" + f.getAbsolutePath() + " was read successfully!");

					for (String line : lines) {
						// Each line becomes one object of the requested class, in file order.
						list.add(m_JSONUtils.fromJson(line, claz));
					}
				}
			} catch (Exception e) {
				TSOLogger.get().e(TAG, "was unable to read file-" + f.getAbsolutePath(), e);
				throw new TSODBException("was unable to read file-" + f.getAbsolutePath(), e);
			}
		}

		return list;
	}

	@Override
	public <T extends ITSOBaseDBObject> RetCode persistAll(List<T> entries, Class<T> claz) throws TSODBException {
		// Validates the batch, checks each entry's id against the index, and writes all lines in
		// one append, or writes nothing on the first failure.
		boolean success = true;
		StringBuilder sb = new StringBuilder();

		File f = getRepoFileForClass(claz);

		// Duplicate ids inside the batch are refused before anything changes; two entries with
		// null ids count as duplicates.
		boolean validList = isValidList(entries);
		if (!validList) {
			String msg = "persistAll() - entries list is not valid!";
			TSOLogger.get().e(TAG, msg);
			throw new TSODBException(msg);
		}
		if (entries != null && validList) {
			List<ITSOBaseDBObject> added = new ArrayList<ITSOBaseDBObject>();
			for (ITSOBaseDBObject entry : entries) {
				// The key is the same for every entry, since it comes from the single file for
				// claz.
				String makeKey = getMapKeyFromFile(f);

				if (makeKey != null) {
					// A null id never matches an indexed id, so such an entry passes here and
					// addObjectKeyToMap then gives it a random UUID before it is serialised.
					if (!isObjectKeyInKeyMap(makeKey, entry.getObjectId())) {
						// add to map
						addObjectKeyToMap(makeKey, entry);
						added.add(entry);
						String line = getSingleLineAsString(entry);
						if (line != null) {
							sb.append(line);
						} else {
							success = false;
							break;
						}
					} else {
						success = false;
						break;
					}
				} else {
					success = false;
					break;
				}
			}
			if (!success) {
				// Rollback: ids indexed earlier in this call are removed. Example: for entries A,
				// B where B is already stored, A is indexed, then removed here, and FAILED is
				// returned with no write.
				removeObjectsKeysFromMap(getMapKeyFromFile(f), added);
			}
			if (success && f != null) {
				try {
					// The whole batch goes out in a single append; an empty batch appends an empty
					// string and still returns SUCCESS.
					success = appendDataToFile(sb.toString(), f);
				} catch (IOException e) {
					TSOLogger.get().e(TAG, "was unable to write to file-" + f.getAbsolutePath(), e);
					throw new TSODBException("was unable to write to file-" + f.getAbsolutePath(), e);
				}
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		return (success ? RetCode.SUCCESS : RetCode.FAILED);
	}

	@Override
	public <T extends ITSOBaseDBObject> RetCode appendSingleRowData(T entry, Class<T> claz) throws TSODBException {
		// Writes one object as a new line; a duplicate id is an error rather than a FAILED result.
		boolean success = false;
		if (entry != null) {
			if (entry.getObjectId() == null) {
				generateId(entry);
			}
			File f = getRepoFileForClass(claz);
			try {
				String makeKey = getMapKeyFromFile(f);
				// An entry with a null id is reported as not indexed; addObjectKeyToMap assigns it
				// a UUID, which then appears in the written line.
				boolean uidExistInMap = isObjectKeyInKeyMap(makeKey, entry.getObjectId());
				if (uidExistInMap) {
					TSOLogger.get().e(TAG,
						"appendSingleRowData() - duplicated object key! : Object: " + m_JSONUtils.toJson(entry));
					// This exception is caught by the catch below and rethrown wrapped in a new
					// TSODBException carrying the file message.
					throw new TSODBException("appendSingleRowData() - duplicated object key! : ObjectId(): "
						+ m_JSONUtils.toJson(entry));
				}
				if (makeKey != null && !uidExistInMap) {
					addObjectKeyToMap(makeKey, entry);
					String line = getSingleLineAsString(entry);
					if (line != null) {
						success = appendDataToFile(line, f);
					}
				}
			} catch (Exception e) {
				TSOLogger.get().e(TAG, "was unable to write to file-" + f.getAbsolutePath(), e);
				throw new TSODBException("was unable to write to file-" + f.getAbsolutePath(), e);
			}
		}
		return success ? RetCode.SUCCESS : RetCode.FAILED;
	}

	private <T extends ITSOBaseDBObject> void generateId(T tso) {
	}

	@Override
	public <T extends ITSOBaseDBObject> void dropTable(Class<T> claz) throws TSODBException {
		// Deletes the class's file under the lock and forgets its ids; when the file is already
		// absent the index entry is still removed, so index and disk agree.
		File f = getRepoFileForClass(claz);

		if (f != null && f.exists()) {
			try {
				s_lock.lock();
				f.delete();
				s_lock.unlock();

				String makeKey = getMapKeyFromFile(f);
				if (makeKey != null) {
					// Clearing the index entry lets a following persistAll re-add the same ids
					// without being refused as duplicates.
					s_dbKeys.remove(makeKey);
				}
			} catch (Exception e) {
				TSOLogger.get().e(TAG, "was unable to drop table-" + f.getAbsolutePath(), e);
				throw new TSODBException("was unable to drop table in file-" + f.getAbsolutePath(), e);
			}
		} else {
			String makeKey = getMapKeyFromFile(f);
			
			if(makeKey != null){
				s_dbKeys.remove(makeKey);
			}
		}
	}
	
	@Override
	public void dropTable(final String tableName) throws TSODBException {
		// The table name is resolved as a file inside the repository folder, so the index key is
		// its last path segment.
		File f = getRepoFileForTableName(tableName);

		if (f != null && f.exists()) {
			try {
				s_lock.lock();
				f.delete();
				s_lock.unlock();

				String makeKey = getMapKeyFromFile(f);
				if (makeKey != null) {
					s_dbKeys.remove(makeKey);
				}
			} catch (Exception e) {
				TSOLogger.get().e(TAG, "was unable to drop table-" + f.getAbsolutePath(), e);
				throw new TSODBException("was unable to drop table in file-" + f.getAbsolutePath(), e);
			}
		} else {
			String makeKey = getMapKeyFromFile(f);
			
			if(makeKey != null){
				s_dbKeys.remove(makeKey);
			}
		}
	}
	
	

	@Override
	public <T extends ITSOBaseDBObject> RetCode updateTableRow(T data, Class<T> claz) throws TSODBException {
		TSOLogger.get().d(TAG, "updateTableRow check data=" + data + " ,class=" + claz);
		if (data == null) {
			return RetCode.FAILED;
		}

		RetCode retCode = RetCode.FAILED;

		File f = getRepoFileForClass(claz);

		if (f == null) {
			return retCode;
		}

		try {
			String makeKey = getMapKeyFromFile(f);

			if (makeKey != null) {
				boolean uidExistInMap = isObjectKeyInKeyMap(makeKey, data.getObjectId());

				if (uidExistInMap) {
					// Example: the file holds ids a, b, c and data has id b; the list becomes a,
					// b', c and is rewritten in that order.
					List<T> dataList = getAll(claz);
					int id = getListDataId(dataList, data);
					if (id >= 0) {
						dataList.set(id, data);
						// Rejects a file that already holds duplicate ids before it is dropped, so
						// nothing is deleted in that case.
						if (!isValidList(dataList)) {
							String msg = "persistAll() - entries list is not valid!";
							TSOLogger.get().e(TAG, msg);
							throw new TSODBException(msg);
						}
						// The drop must come first: it deletes the file and clears the ids,
						// otherwise persistAll would find every id indexed and fail.
						dropTable(claz);
						retCode = persistAll(dataList, claz);
					} else {
						String line = getSingleLineAsString(data);
						boolean appendDataToFile = appendDataToFile(line, f);
						if (appendDataToFile) {
							retCode = RetCode.SUCCESS;
						}
					}
				} else {
					// add to map
					addObjectKeyToMap(makeKey, data);
					String line = getSingleLineAsString(data);
					boolean appendDataToFile = appendDataToFile(line, f);
					if (appendDataToFile) {
						retCode = RetCode.SUCCESS;
					}
				}
			}
		} catch (Exception e) {
			TSOLogger.get().e(TAG, "updateTableRow() - was unable to write file-" + f.getAbsolutePath(), e);
			throw new TSODBException("updateTableRow() - was unable to write file-" + f.getAbsolutePath(), e);
		}

		return retCode;
	}

	@Override
	public <T extends ITSOBaseDBObject> RetCode deleteTableRow(T data, Class<T> claz) throws TSODBException {

		// Returns FAILED before any I/O when data is null, the class has no file, or the id is not
		// indexed; only the last step rewrites the file.
		RetCode retCode = RetCode.FAILED;
		if (data == null) {
			return retCode;
		}

		File f = getRepoFileForClass(claz);
		if (f == null) {
			return retCode;
		}

		try {
			boolean isObjectRemoved;
			String makeKey = getMapKeyFromFile(f);

			if (makeKey == null) {
				return retCode;
			}

			if (!isObjectKeyInKeyMap(makeKey, data.getObjectId())) {
				return retCode;
			}

			List<T> dataList = getAll(claz);

			// Matching is by object id; if the id is indexed but not found in the file, nothing is
			// changed and FAILED is returned.
			int id = getListDataId(dataList, data);
			if (id >= 0) {

				isObjectRemoved = dataList.remove(id) != null;
				dropTable(claz);
				// remove object from map
				removeObjectKeyFromMap(makeKey, data);
				// Rewrites the remaining rows; removing the only row leaves an empty string
				// appended and returns SUCCESS.
				retCode = persistAll(dataList, claz);
				if (!isObjectRemoved) {
					TSOLogger.get().d(TAG, "No Objects were removed from file-" + f.getAbsolutePath());
					retCode = RetCode.FAILED;
				}
			}
		} catch (Exception e) {
			TSOLogger.get().e(TAG, "was unable to write file-" + f.getAbsolutePath(), e);
			throw new TSODBException("was unable to write file-" + f.getAbsolutePath(), e);
		}

		return retCode;
	}

	@Override
	public <T extends ITSOBaseDBObject> RetCode deleteAll(List<T> data, Class<T> claz) throws TSODBException {

		// Null or empty input returns FAILED without touching the file.
		RetCode retCode = RetCode.FAILED;
		if (data == null || data.isEmpty()) {
			return retCode;
		}

		File f = getRepoFileForClass(claz);
		if (f == null) {
			return retCode;
		}

		try {
			boolean isObjectRemoved;
			String makeKey = getMapKeyFromFile(f);

			if (makeKey == null) {
				return retCode;
			}

			// Every id in data must be indexed, otherwise nothing is removed.
			if (!isObjectsKeysInKeyMap(makeKey, data)) {
				return retCode;
			}

			List<T> dataList = getAll(claz);

			// removeAll matches objects by their equals method, not by id; if nothing matches, the
			// file is still rewritten unchanged and FAILED is returned.
			isObjectRemoved = dataList.removeAll(data);
			dropTable(claz);
			// remove object from map
			removeObjectsKeysFromMap(makeKey, data);
			retCode = persistAll(dataList, claz);
			if (!isObjectRemoved) {
				TSOLogger.get().d(TAG, "No Objects were removed from file-" + f.getAbsolutePath());
				retCode = RetCode.FAILED;
			}

		} catch (Exception e) {
			TSOLogger.get().e(TAG, "was unable to write file-" + f.getAbsolutePath(), e);
			throw new TSODBException("was unable to write file-" + f.getAbsolutePath(), e);
		}

		return retCode;
	}

	/**
	 * Linear scan of the file's id list; a null uid never matches, and a file with no index entry
	 * gives false.
	 */
	private boolean isObjectKeyInKeyMap(String makeKey, String uid) {
		boolean isExisted = false;
		if (s_dbKeys.containsKey(makeKey)) {
			List<String> list = s_dbKeys.get(makeKey);
			for (String key : list) {
				if (key.equals(uid)) {
					isExisted = true;
					break;
				}
			}
		}

		return isExisted;
	}

	/**
	 * Returns true only if each object's id appears in the file's id list; when the file has no
	 * index entry at all it also returns true.
	 */
	private <T extends ITSOBaseDBObject> boolean isObjectsKeysInKeyMap(String mapKey, List<T> data) {
		boolean isExisted = true;
		if (s_dbKeys.containsKey(mapKey)) {
			List<String> list = s_dbKeys.get(mapKey);

			for (T object : data) {
				String uid = object.getObjectId();
				boolean uidExisted = false;
				for (String key : list) {
					if (uid.equals(key)) {
						uidExisted = true;
						break;
					}
				}

				if (uidExisted == false) {
					isExisted = false;
					break;
				}
			}
		}

		return isExisted;
	}

	/**
	 * Mutates the entry by giving it a random UUID when it has no id; it does not check for
	 * duplicates, so callers check first.
	 */
	private <T extends ITSOBaseDBObject> void addObjectKeyToMap(String makeKey, T entry) {

		if (entry != null) {
			if (entry.getObjectId() == null) {
				entry.setObjectId(UUID.randomUUID().toString());
			}

			if (s_dbKeys.containsKey(makeKey)) {
				List<String> list = s_dbKeys.get(makeKey);
				list.add(entry.getObjectId());
			} else {
				Vector<String> list = new Vector<String>();
				list.add(entry.getObjectId());
				s_dbKeys.put(makeKey, list);
			}
		}
	}

	/**
	 * An entry without an id is given a fresh UUID first, which is not in the list, so nothing is
	 * removed while the entry itself is changed.
	 */
	private <T extends ITSOBaseDBObject> void removeObjectKeyFromMap(String makeKey, T entry) {

		if (entry != null) {
			if (entry.getObjectId() == null) {
				entry.setObjectId(UUID.randomUUID().toString());
			}

			if (s_dbKeys.containsKey(makeKey)) {
				List<String> list = s_dbKeys.get(makeKey);
				list.remove(entry.getObjectId());
			}
		}
	}

	/**
	 * Removes each object's id once from the file's id list; objects without an id get a fresh
	 * UUID, as in removeObjectKeyFromMap.
	 */
	private <T extends ITSOBaseDBObject> void removeObjectsKeysFromMap(String makeKey, List<T> data) {

		List<String> dataUids = new Vector<String>();
		if (s_dbKeys.containsKey(makeKey)) {
			List<String> list = s_dbKeys.get(makeKey);

			if (data != null && !data.isEmpty() && !list.isEmpty()) {

				for (T object : data) {
					if (object.getObjectId() == null) {
						object.setObjectId(UUID.randomUUID().toString());
					}

					list.remove(object.getObjectId());
				}
			}
		}
	}

	/**
	 * The index is keyed by file name only, not by full path.
	 */
	private String getMapKeyFromFile(File f) {
		return ((f != null) ? f.getName() : null);
	}

	/**
	 * Example: ids a, a, b give a set of size 2 against 3 entries, so the list is invalid; all
	 * null ids collapse to one set value.
	 */
	private <T extends ITSOBaseDBObject> boolean isValidList(List<T> entries) {
		boolean isListValid = true;

		Set<String> ids = new HashSet<>();

		for (ITSOBaseDBObject entry : entries) {
			ids.add(entry.getObjectId());
		}

		if (entries.size() != ids.size()) {
			isListValid = false;
			TSOLogger.get().d(TAG, "isValidList=" + isListValid
				+ (". entries size = " + entries.size() + ", ids.size = " + ids.size() + ", entries= " + entries));
		}

		return isListValid;
	}

	/**
	 * Returns the index of the first element with the same object id, or -1 when data, its id or
	 * the list is null or there is no match.
	 */
	private <T extends ITSOBaseDBObject> int getListDataId(List<T> dataList, T data) {
		int id = -1;

		if (data == null || data.getObjectId() == null) {
			return id;
		}

		if (dataList == null) {
			return id;
		}

		for (int i = 0; i < dataList.size(); i++) {
			ITSOBaseDBObject dataListObject = dataList.get(i);
			if (dataListObject.getObjectId() != null && dataListObject.getObjectId().equals(data.getObjectId())) {
				id = i;
				break;
			}
		}

		return id;
	}

	/**
	 * A null result means DBConfig has no file for the class; callers treat that as failure.
	 */
	private <T extends ITSOBaseDBObject> File getRepoFileForClass(Class<T> claz) {
		String fileName = DBConfig.getRepoFile(claz);
		return ((fileName != null) ? new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName) : null);
	}

	private  File getRepoFileForTableName(final String tableName) {
		String fileName = "/" + tableName;
		return ((fileName != null) ? new File(SystemUtilsHelper.getSystemRepositoryFolder(), fileName) : null);
	}

	/**
	 * Returns false only for null arguments; I/O errors propagate to the caller as IOException.
	 */
	private boolean appendDataToFile(String line, File f) throws IOException {
		boolean success = true;

		if (f == null || line == null) {
			success = false;
			return success;
		}

		s_lock.lock();
		try {
			// The final true argument appends to the existing content instead of replacing it.
			s_fileUtils.writeStringToFile(f, line, ENCODING, true);
		} finally {
			s_lock.unlock();
		}

		TSOLogger.get().d(TAG, "File-" + f.getAbsolutePath() + " data appended successfully!");

		return success;
	}

	private <T extends ITSOBaseDBObject> String getSingleLineAsString(T entry) {
		// The trailing newline keeps each object on its own line, matching the line-by-line
		// parsing in getAll and the constructor.
		return m_JSONUtils.toJson(entry) + "\n";
	}

}
