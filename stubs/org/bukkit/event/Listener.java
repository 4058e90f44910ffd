// Stand-in for the server, not the real API.
package org.bukkit.event;

public interface Listener {}
