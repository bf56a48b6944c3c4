// Stand-in for the Minecraft server's plug-in API: item materials.
package org.bukkit;

public enum Material { AIR, DIRT, DIAMOND, BOW, IRON_SWORD, DIAMOND_SWORD, DIAMOND_PICKAXE }
