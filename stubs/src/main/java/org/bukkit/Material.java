// Stand-in for the Paper API (not the real thing): the materials that EvteVik and the console name.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, POWDER_SNOW, LAVA, MAGMA_BLOCK, FIRE, SOUL_FIRE, CAMPFIRE, SOUL_CAMPFIRE, LAVA_CAULDRON
}
