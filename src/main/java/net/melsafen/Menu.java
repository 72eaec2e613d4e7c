/*
 * Holds a text style setting (font face, size, colour and picker position) and keeps it as one
 * record in a named RMS record store. load fills a caller-supplied instance and remembers the
 * store name, which save needs, so save only works after load. Subclasses supply the factory
 * methods that build style instances, and the static keys are decoded once when the class loads.
 */
package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class Menu {

	public String title;
	public String[] faceNames;
	public String[] sizeNames;

	public short fontSize;
	public short fontFace;
	public Color color;
	public short pickerX;
	public short pickerY;

	private String storeName;

	/**
	 * Defaults are face 0, size 0, black and pickerX 0. They remain whenever load finds no stored
	 * record.
	 */
	public Menu(short pickerY) {
		this.fontFace = 0;
		this.fontSize = 0;
		this.color = new Color(0, 0, 0);
		this.pickerX = 0;
		this.pickerY = pickerY;
	}

	/**
	 * Returns the same object it was given. The store is opened without create, so a missing store
	 * throws and is swallowed, and a short record leaves the fields read so far updated.
	 */
	public static Menu load(String storeName, Menu data) {
		data.storeName = storeName;

		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(storeName, false);
				byte[] record = rs.getRecord(1);

				DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
				// The record is seven shorts, 14 bytes, in the order face, size, red, green, blue,
				// pickerX, pickerY. This order must match save exactly.
				data.fontFace = input.readShort();
				data.fontSize = input.readShort();
				data.color = new Color(input.readShort(), input.readShort(), input.readShort());
				data.pickerX = input.readShort();
				data.pickerY = input.readShort();
				input.close();
			} finally {
				if (rs != null)
					rs.closeRecordStore();
			}
		} catch (Exception e) {
		}

		return data;
	}

	public final void save() {
		try {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(storeName, true,
						RecordStore.AUTHMODE_PRIVATE, true); // create if necessary

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(bytes);
				output.writeShort(fontFace);
				output.writeShort(fontSize);
				output.writeShort(color.red);
				output.writeShort(color.green);
				output.writeShort(color.blue);
				output.writeShort(pickerX);
				output.writeShort(pickerY);
				output.flush();
				output.close();

				// An existing record 1 is overwritten; in debug mode an extra copy is also
				// appended. A new store gets its first record through addRecord, which load then
				// reads as record 1. Every failure is swallowed.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
					if (MenuItem.debugMode)
						rs.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
				} else {
					rs.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
				}
			} finally {
				if (rs != null)
					rs.closeRecordStore();
			}

		} catch (Exception e) {
		}
	}

	public abstract Menu createStyle();

	public abstract Menu createPrimaryStyle();

	public abstract Menu createAlternateStyle();

	public static String saveKey;
	public static String scoreKey;
	public static String defaultName;
	public static String levelKey;
	public static String livesKey;
	public static String goldKey;
	public static String stateKey;

	static {
		saveKey = decode("");
		scoreKey = decode("");
		defaultName = decode("");
		levelKey = decode("");
		livesKey = decode("");
		goldKey = decode("");
		stateKey = decode("");
	}

	// reverses the XOR masking of the embedded strings
	private static String decode(String masked) {
		char[] data = masked.toCharArray();
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 84;
				break;
			case 1:
				key = 73;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 121;
				break;
			default:
				key = 103;
				break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		return new String(data).intern();
	}
}
