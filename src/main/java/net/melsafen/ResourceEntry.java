package net.melsafen;

public final class ResourceEntry
{

    public String name;
    public byte kind;
    public int size;

	public ResourceEntry(String s, byte byte0, int i) {
		int flag = PackIndex.checkFlag;
		name = s;
		kind = byte0;
		size = i;
		if (flag != 0) {
			BaseCanvas.flag = !BaseCanvas.flag;
		}
	}
}
