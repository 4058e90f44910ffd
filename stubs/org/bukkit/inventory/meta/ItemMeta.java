// Stand-in for the server, not the real API.
package org.bukkit.inventory.meta;

public class ItemMeta {}
