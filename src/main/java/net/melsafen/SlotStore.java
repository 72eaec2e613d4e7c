/*
 * Keeps SaveData settings in MIDP record stores, one store per name, as a single record of seven
 * shorts in a fixed order: font face, font size, red, green, blue, picker X, picker Y. load reads
 * that order and save writes it, so the two must change together. Subclasses supply the five slot
 * getters, which readAllSlots calls in a fixed order.
 */
package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class SlotStore {
	public SaveData firstSlot;
	public SaveData secondSlot;
	public SaveData thirdSlot;
	public SaveData fourthSlot;
	public SaveData fifthSlot;

	/**
	 * Always returns the template. If the store is missing (create is false), record 1 is absent
	 * or the data is short, the exception is swallowed. Fields read before the failure keep their
	 * new values, and the rest keep the template's.
	 */
	protected static SaveData load(String storeName, SaveData template) {
		template.storeName = storeName;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			byte[] data = rs.getRecord(1);
			DataInputStream input = new DataInputStream(
					new ByteArrayInputStream(data));
			template.fontFace = input.readShort();
			template.fontSize = input.readShort();
			template.color = new Color(input.readShort(), input
					.readShort(), input.readShort());
			template.pickerX = input.readShort();
			template.pickerY = input.readShort();
			input.close();
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
		return template;
	}

	public static void save(SaveData data) {
		try {
			RecordStore rs = null;
			try {
				// Creates the store if it is absent, private to this suite but writable by others.
				rs = RecordStore.openRecordStore(data.storeName, true,
						RecordStore.AUTHMODE_PRIVATE, true);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(byteStream);
				output.writeShort(data.fontFace);
				output.writeShort(data.fontSize);
				output.writeShort(data.color.red);
				output.writeShort(data.color.green);
				output.writeShort(data.color.blue);
				output.writeShort(data.pickerX);
				output.writeShort(data.pickerY);
				output.flush();
				output.close();
				// A store that already has records gets record 1 overwritten. An empty store gets
				// its first record added, which RecordStore numbers 1, so load finds it.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, byteStream.toByteArray(), 0, byteStream.toByteArray().length);
					if (DisplayItem.flag) {
						rs.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
					}
				} else {
					rs.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
				}
			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public abstract SaveData getFirstSlot();

	public abstract SaveData getSecondSlot();

	public abstract SaveData getThirdSlot();

	public abstract SaveData getFourthSlot();

	public abstract SaveData getFifthSlot();

	public static void readAllSlots(SlotStore store) {
		store.getSecondSlot();
		store.getFirstSlot();
		store.getThirdSlot();
		store.getFourthSlot();
		store.getFifthSlot();
	}

}
