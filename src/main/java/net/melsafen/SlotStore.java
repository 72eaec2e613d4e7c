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

	protected static SaveData load(String storeName, SaveData template) {
		template.storeName = storeName;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			byte[] data = rs.getRecord(1);
			DataInputStream input = new DataInputStream(
					new ByteArrayInputStream(data));
			template.level = input.readShort();
			template.best = input.readShort();
			template.position = new Color(input.readShort(), input
					.readShort(), input.readShort());
			template.moves = input.readShort();
			template.steps = input.readShort();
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
				rs = RecordStore.openRecordStore(data.storeName, true,
						RecordStore.AUTHMODE_PRIVATE, true);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(byteStream);
				output.writeShort(data.level);
				output.writeShort(data.best);
				output.writeShort(data.position.red);
				output.writeShort(data.position.green);
				output.writeShort(data.position.blue);
				output.writeShort(data.moves);
				output.writeShort(data.steps);
				output.flush();
				output.close();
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
