// Stand-in for the server, not the real API.
package net.minecraft.server.level;

public record ServerPlayer(double x, double z) {}
