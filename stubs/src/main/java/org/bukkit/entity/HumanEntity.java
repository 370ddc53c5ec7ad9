// Stand-in for the Paper API (not the real thing): what a FoodLevelChangeEvent names as its entity.
package org.bukkit.entity;

public interface HumanEntity {
}
