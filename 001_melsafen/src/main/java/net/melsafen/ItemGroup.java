package net.melsafen;

public abstract class ItemGroup {
	public String name;
	public DisplayItem[] items;
}
