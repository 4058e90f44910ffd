// Stand-in for the server, not the real API.
package net.minecraft.world.item;

public class Item {}
