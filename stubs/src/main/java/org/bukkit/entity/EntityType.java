// Stand-in for the Minecraft server's plug-in API: kinds of entity.
package org.bukkit.entity;

public enum EntityType { PLAYER, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, PIG, COW }
