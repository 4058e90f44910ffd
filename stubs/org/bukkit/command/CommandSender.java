// Stand-in for the server, not the real API.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
