package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class Menu {

	public String title;
	public String[] names;
	public String[] values;

	public short lives;
	public short score;
	public Color color;
	public short bonus;
	public short difficulty;

	private String storeName;

	public Menu(short difficulty) {
		this.score = 0;
		this.lives = 0;
		this.color = new Color(0, 0, 0);
		this.bonus = 0;
		this.difficulty = difficulty;
	}

	public static Menu load(String storeName, Menu data) {
		data.storeName = storeName;

		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(storeName, false);
				byte[] read = rs.getRecord(1);

				DataInputStream r = new DataInputStream(new ByteArrayInputStream(read));
				data.score = r.readShort();
				data.lives = r.readShort();
				data.color = new Color(r.readShort(), r.readShort(), r.readShort());
				data.bonus = r.readShort();
				data.difficulty = r.readShort();
				r.close();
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
				RecordStore recordStore = RecordStore.openRecordStore(storeName, true,
						RecordStore.AUTHMODE_PRIVATE, true); // create if necessary
				rs = recordStore;

				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream w = new DataOutputStream(b);
				w.writeShort(score);
				w.writeShort(lives);
				w.writeShort(color.red);
				w.writeShort(color.green);
				w.writeShort(color.blue);
				w.writeShort(bonus);
				w.writeShort(difficulty);
				w.flush();
				w.close();

				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, b.toByteArray(), 0, b.toByteArray().length);
					if (MenuItem.debugMode)
						rs.addRecord(b.toByteArray(), 0, b.toByteArray().length);
				} else {
					rs.addRecord(b.toByteArray(), 0, b.toByteArray().length);
				}
			} finally {
				if (rs != null)
					rs.closeRecordStore();
			}

		} catch (Exception e) {
		}
	}

	public abstract Menu createNewGame();

	public abstract Menu createResume();

	public abstract Menu createSettings();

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
