// Stand-in for the server, not the real API.
package org.bukkit.command;

public class Command {}
