package net.melsafen;

public abstract class ItemGroup2 {

	public String label;
	public MenuItem[] items;

}
