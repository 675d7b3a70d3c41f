/*
 * Keeps a string-to-string table in the first record of a named MIDP record store. open reads that
 * record into memory, get and put work only on memory, flush writes every entry back into record 1
 * (adding it if the store is empty), and close closes the store. Failures give null from open or
 * are silently ignored elsewhere.
 */
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {
	private RecordStore store;
	/**
	 * In-memory copy of the table; changes reach storage only through flush.
	 */
	private Hashtable entries = new Hashtable();

	private RecordStorage(String recordName) throws RecordStoreException {
		// Passing true creates the store if it does not exist.
		this.store = RecordStore.openRecordStore(recordName, true);
	}

	/**
	 * Keeps the entries for this run only, for when the store cannot be opened or read; flush and
	 * close then do nothing, and an unreadable record is left as it was.
	 */
	RecordStorage() {
	}

	private static RecordStorage tryOpen(String recordName) {
		RecordStorage storage = null;
		try {
			storage = new RecordStorage(recordName);
		} catch (RecordStoreException e) {}
		return storage;
	}

	/**
	 * Returns null when the store cannot be opened, its record count cannot be read, or record 1
	 * cannot be read.
	 */
	public static RecordStorage open(String recordName) {
		RecordStorage storage = RecordStorage.tryOpen(recordName);
		if (storage != null && !storage.loadExisting()) {
			storage = null;
		}
		return storage;
	}

	public void close() {
		if (this.store == null) {
			return;
		}
		try {
			this.store.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreException e) {}
	}

	public String get(String key) {
		return (String)this.entries.get(key);
	}
	
	public void put(String key, String value) {
		this.entries.put(key, value);
	}
	
	public void flush() {
		if (this.store == null) {
			return;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Enumeration e = this.entries.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// Each entry is written as one length byte followed by the key characters, then the
			// same for the value; the order follows the Hashtable's enumeration.
			stream.write(key.length());
			stream.write(key.getBytes(), 0, key.length());
			String value = (String) this.entries.get(key);
			stream.write(value.length());
			stream.write(value.getBytes(), 0, value.length());
		}
		// The table always lives in record 1, so it is replaced once that record exists.
		if (this.countRecords() == 0) {
			this.appendRecord(stream.toByteArray());
		} else {
			this.replaceRecord(stream.toByteArray());
		}
	}

	private void replaceRecord(byte[] recordData) {
		try {
			this.store.setRecord(1, recordData, 0, recordData.length);
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreException e) {}
	}

	private void appendRecord(byte[] recordData) {
		try {
			this.store.addRecord(recordData, 0, recordData.length);
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreException e) {}
	}

	private boolean loadExisting() {
		boolean loaded = true;
		byte recordCount = this.countRecords();
		// A count of -1 means the store is not open. 0 loads nothing and succeeds, and only a
		// count of exactly 1 is read.
		if (recordCount == -1) {
			loaded = false;
		} else if (recordCount == 1) {
			loaded = this.loadFromRecord();
		}
		return loaded;
	}

	private boolean loadFromRecord() {
		boolean loaded = false;
		byte[] recordData = this.readRecord();
		if (recordData != null) {
			loaded = this.parseEntries(recordData);
		}
		return loaded;
	}

	// entries are stored as length-prefixed key and value strings
	private boolean parseEntries(byte[] recordData) {
		// Bytes 1,'a',2,'b','c' give the entry "a" to "bc"; each byte becomes one char.
		int i = 0;
		while (i < recordData.length) {
			byte keyLength = recordData[i++];
			int keyEndIndex = i + keyLength;
			StringBuffer key = new StringBuffer();
			while (i < keyEndIndex) {
				key.append((char) recordData[i++]);
			}
			byte valueLength = recordData[i++];
			int valueEndIndex = i + valueLength;
			StringBuffer value = new StringBuffer();
			while (i < valueEndIndex) {
				value.append((char) recordData[i++]);
			}
			this.entries.put(key.toString(), value.toString());
		}
		return true;
	}

	private byte[] readRecord() {
		byte[] recordData = null;
		try {
			recordData = this.store.getRecord(1);
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreException e) {}
		return recordData;
	}

	private byte countRecords() {
		byte count = -1;
		try {
			// The count is cast to a byte, and -1 is kept when the store is not open.
			count = (byte) this.store.getNumRecords();
		} catch (RecordStoreNotOpenException e) {}
		return count;
	}
}
