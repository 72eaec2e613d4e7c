/*
 * One listing record read by PackIndex: name, one-byte kind and a size read as a short.
 */
package net.melsafen;

public final class ResourceEntry
{

    public String name;
    public byte kind;
    public int size;

	public ResourceEntry(String resourceName, byte resourceKind, int resourceSize) {
		int flag = PackIndex.checkFlag;
		name = resourceName;
		kind = resourceKind;
		size = resourceSize;
		if (flag != 0) {
			BaseCanvas.flag = !BaseCanvas.flag;
		}
	}
}
