// A stand-in for the Bukkit server API, not the real one.
// The server of this version: the plug-ins read the version from this package's name.
package org.bukkit.craftbukkit.v1_8_R3;

import org.bukkit.Server;

public class CraftServer extends Server {
}
