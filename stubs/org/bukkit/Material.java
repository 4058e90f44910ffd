// Stand-in for the server, not the real API.
package org.bukkit;

public enum Material { AIR, FILLED_MAP }
