// Stand-in for the Minecraft server's plug-in API: kinds of potion effect.
package org.bukkit.potion;

public enum PotionEffectType { WITHER }
